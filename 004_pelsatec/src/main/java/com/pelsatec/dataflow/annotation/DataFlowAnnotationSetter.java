/*
 * Derives field contracts for an executable by walking the invocations in its body. A call made on
 * a field of this adds one contract per sanitization flag that the call carries. A call with no
 * target or with this as target is followed into the callee's declaration, and that callee's
 * contracts are merged in. processAnnotations starts the walk with an empty visited set and
 * attaches every collected contract through AnnotationService.
 */
package com.pelsatec.dataflow.annotation;

import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.Annotations;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.java.AnnotationSetter;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.helpers.annotations.FieldContractAnnotation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * Gives an executable a FieldContractAnnotation for each sanitization flag that it applies to a
 * field of its own object: by a flagged call on the field, or by calling a method of the same
 * object that does so.
 */
public class DataFlowAnnotationSetter implements AnnotationSetter {
    /**
     * Chosen by name, so any FlagAnnotation constant containing SANITIZATION, such as
     * PATH_TRAVERSAL_SANITIZATION or XXE_PARSER_SANITIZATION, is included without being listed
     * here.
     */
    private static final List<FlagAnnotation> SANITIZATIONS = Arrays.stream(FlagAnnotation.values())
            .filter(flag -> flag.name().contains("SANITIZATION"))
            .toList();

    private final AnnotationService annotationService;

    public DataFlowAnnotationSetter(DataFlow dataFlow, AnnotationService annotationService) {
        this.annotationService = annotationService;
    }

    @Override
    public void processAnnotations(@NotNull CtExecutable<?> executable) {
        // The visited set compares executables by identity, not equals, and is shared by the whole
        // recursive walk.
        contracts(executable, Collections.newSetFromMap(new IdentityHashMap<>()))
                .forEach(contract -> annotationService.addAnnotation(executable, contract));
    }

    private Set<FieldContractAnnotation> contracts(CtExecutable<?> executable, Set<CtExecutable<?>> visited) {
        Set<FieldContractAnnotation> result = new HashSet<>();
        // add returns false on a repeat visit, which ends cycles such as a calling b calling a.
        // Executables with no body contribute nothing.
        if (!visited.add(executable) || executable.getBody() == null) {
            return result;
        }
        // getElements collects invocations nested at any depth in the body, not only top-level
        // statements.
        for (CtInvocation<?> invocation : executable.getBody().getElements(new TypeFilter<CtInvocation<?>>(CtInvocation.class))) {
            // Only this.field.call() counts; a call on a field of another object or on a local
            // variable does not.
            if (invocation.getTarget() instanceof CtFieldRead<?> field && field.getTarget() instanceof CtThisAccess) {
                // Only flags present on this invocation's annotations become contracts; a call
                // carrying none adds nothing.
                Annotations annotations = annotationService.getAnnotations(invocation);
                SANITIZATIONS.stream()
                        .filter(annotations::contains)
                        .forEach(flag -> result.add(new FieldContractAnnotation(flag, field.getVariable())));
            } else if (invocation.getTarget() == null || invocation.getTarget() instanceof CtThisAccess) {
                // A null declaration means there is no body to follow, so the call is skipped.
                CtExecutable<?> callee = invocation.getExecutable().getExecutableDeclaration();
                if (callee != null) {
                    // Because visited is shared, a helper reached twice in one walk is scanned
                    // only once; its contracts are merged the first time.
                    result.addAll(contracts(callee, visited));
                }
            }
        }
        return result;
    }
}
