/*
 * Base for resolvers that run a taint scan over a code element with a strategy each subclass
 * supplies, and that test flag annotations through a shared annotation service. Subclasses
 * implement resolve, build their rules in getStrategy, and call scan, which hands the element,
 * that strategy and the concrete class to the data-flow engine. The annotation helpers check a
 * flag either on the element itself or as a field contract on the declaration of an invoked
 * method.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.Annotations;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.helpers.annotations.FieldContractAnnotation;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtFieldReference;

public abstract class AbstractResolver {
    @NotNull protected final AnnotationService annotationService;
    @NotNull protected final DataFlow dataFlow;

    protected AbstractResolver(@NotNull DataFlow dataFlow, @NotNull AnnotationService annotationService) {
        this.annotationService = annotationService;
        this.dataFlow = dataFlow;
    }

    /**
     * Called once per scan, so a subclass may build a fresh strategy each time; scan passes it on
     * unchanged.
     */
    protected abstract TaintRuleStrategy getStrategy();

    public abstract void resolve(CtElement element);

    /**
     * Passes getClass(), the runtime subclass, as the third argument rather than this base type.
     */
    protected final List<TaintResult> scan(CtElement element) {
        return this.dataFlow.scanTaint(element, this.getStrategy(), this.getClass());
    }

    protected final boolean containsAnnotation(final FlagAnnotation annotation, final CtElement element) {
        return this.annotationService.getAnnotations(element).contains(annotation);
    }

    protected final boolean containsMethodFieldAnnotation(
            final FlagAnnotation flagAnnotation,
            final CtInvocation<?> inv,
            final CtFieldReference<?> fieldReference) {
        // Spoon returns no declaration when the invoked method's source is not in the model, such
        // as a library call, and then no contract can match.
        CtExecutable<?> executable = inv.getExecutable().getDeclaration();
        if (executable == null) return false;

        final Annotations annotations = this.annotationService.getAnnotations(executable);
        // A match needs both the same flag and the same field reference; a contract for this flag
        // on another field, or another flag on this field, gives false.
        return annotations
                .getCustomAnnotations()
                .stream()
                .filter(FieldContractAnnotation.class::isInstance)
                .map(FieldContractAnnotation.class::cast)
                .filter(ann -> ann.getAnnotation().equals(flagAnnotation))
                .anyMatch(ann -> ann.getField().equals(fieldReference));
    }
}
