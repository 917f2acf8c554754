/*
 * Reports whether an element's subtree contains string building: any PLUS binary operator or +=
 * assignment, whatever the operand types, or a call named concat, format or join whose type is
 * String. The scan stops at the first hit, which sets the result to true. References to
 * executables whose type is String are followed into their declarations, up to
 * maxInterproceduralDeep levels (3 by default). getResult turns an unset result into false.
 */
package com.pelsatec.visitors;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.EarlyTerminatingScanner;

public class StringConcatenationVisitor extends EarlyTerminatingScanner<Boolean> {

    /**
     * Matched by simple name only, on any declaring class, provided the call's type is String.
     */
    private static final List<String> CONCATENATION_LIKE_METHOD_NAMES = List.of("concat", "format", "join");
    private static final String STRING_QUALIFIED_NAME = String.class.getName();
    private static final int DEFAULT_MAX_INTERPROCEDURAL_DEEP = 3;

    private final int maxInterproceduralDeep;
    private int currentInterproceduralDeep;

    public StringConcatenationVisitor() {
        this(DEFAULT_MAX_INTERPROCEDURAL_DEEP);
    }

    public StringConcatenationVisitor(int maxInterproceduralDeep) {
        this.maxInterproceduralDeep = maxInterproceduralDeep;
    }

    /**
     * Uses a single-use visitor with the default depth, since depth and result are per-instance
     * state.
     */
    public static boolean hasConcatenation(CtElement element) {
        StringConcatenationVisitor visitor = new StringConcatenationVisitor();
        visitor.scan(element);
        return visitor.getResult();
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> e) {
        if (e.getKind() == BinaryOperatorKind.PLUS) {
            terminate();
            return;
        }
        super.visitCtBinaryOperator(e);
    }

    @Override
    public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> assignment) {
        if (assignment.getKind() == BinaryOperatorKind.PLUS) {
            terminate();
            return;
        }
        super.visitCtOperatorAssignment(assignment);
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        CtExecutableReference<T> executable = invocation.getExecutable();
        // For example, String.format(...) stops the scan here, while a format method returning
        // another type is scanned normally.
        if (executable != null && isConcatLike(executable) && isString(executable.getType())) {
            terminate();
            return;
        }
        super.visitCtInvocation(invocation);
    }

    @Override
    public <T> void visitCtExecutableReference(CtExecutableReference<T> reference) {
        super.visitCtExecutableReference(reference);
        // The super call runs first, so the reference's own children are scanned whatever its
        // type.
        if (!isString(reference.getType())) {
            return;
        }
        // Look into the called method's body, up to the configured depth
        if (currentInterproceduralDeep + 1 <= maxInterproceduralDeep) {
            // With the default limit of 3, the first followed call raises the depth from 0 to 1,
            // and a reference met at depth 3 is not followed. This also bounds recursion between
            // methods.
            currentInterproceduralDeep++;
            scan(reference.getDeclaration());
            currentInterproceduralDeep--;
        }
    }

    @Override
    protected void terminate() {
        // The result is set before the scan stops, so any termination path yields true.
        setResult(true);
        super.terminate();
    }

    @Override
    @NotNull
    public Boolean getResult() {
        // Maps an unset result, meaning nothing matched, to false.
        return Boolean.TRUE.equals(super.getResult());
    }

    private static boolean isConcatLike(CtExecutableReference<?> executableReference) {
        return CONCATENATION_LIKE_METHOD_NAMES.contains(executableReference.getSimpleName());
    }

    private static boolean isString(CtTypeReference<?> typeReference) {
        return typeReference != null && STRING_QUALIFIED_NAME.equals(typeReference.getQualifiedName());
    }
}
