/*
 * Replaces the inherited invocation visit with an explicit scan of the invocation's annotations,
 * casts, target, executable, arguments and comments between enter and exit, and only then passes
 * the invocation to dataFlow.setMethodAnnotation, so that call runs after every part of the
 * invocation has been visited.
 */
package com.pelsatec.visitors;

import com.pelsatec.dataflow.DataFlow;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.path.CtRole;

public class AnnotationVisitor extends DataFlowVisitor {
    private final DataFlow dataFlow;

    public AnnotationVisitor(@NotNull DataFlow dataFlow) {
        super(dataFlow);
        this.dataFlow = dataFlow;
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        enter(inv);
        scan(CtRole.ANNOTATION, inv.getAnnotations());
        scan(CtRole.CAST, inv.getTypeCasts());
        scan(CtRole.TARGET, inv.getTarget());
        scan(CtRole.EXECUTABLE_REF, inv.getExecutable());
        scan(CtRole.ARGUMENT, inv.getArguments());
        scan(CtRole.COMMENT, inv.getComments());
        exit(inv);
        dataFlow.setMethodAnnotation(inv);
    }
}
