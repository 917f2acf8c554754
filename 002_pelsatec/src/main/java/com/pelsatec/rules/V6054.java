/*
 * Flags comparisons of classes by name: an equals call where either the argument or the receiver
 * is a getSimpleName() call on a java.lang.Class value. The argument is checked first and the
 * receiver only when the argument did not match, so each equals call yields at most one warning.
 * Example: `a.getClass().getSimpleName().equals("Foo")` is reported at the getSimpleName call.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;

public class V6054 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Classes should not be compared by their name.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(486)
            .setSastId("CERT-OBJ09-J")
            .build();

    /**
     * Adds a warning and returns true only for getSimpleName called on a target whose static type
     * is java.lang.Class; a null target or target type gives false.
     */
    private boolean checkInvocation(CtInvocation<?> invocation) {
        if (invocation.getTarget() != null && invocation.getTarget().getType() != null) {
            if (invocation.getTarget().getType().getQualifiedName().equals("java.lang.Class")) {
                String methodName = invocation.getExecutable().getSimpleName();
                if (methodName.equals("getSimpleName")) {
                    rule.add(invocation);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> equalsInvocation) {
        // Any method named equals qualifies, whatever the receiver type; the non-empty check keeps
        // get(0) in range.
        if (equalsInvocation.getExecutable().getSimpleName().equals("equals")
                && !equalsInvocation.getArguments().isEmpty()) {
            CtExpression<?> argument = equalsInvocation.getArguments().get(0);
            if (argument instanceof CtInvocation) {
                CtInvocation<?> argInvocation = (CtInvocation<?>)argument;
                if (checkInvocation(argInvocation)) {
                    return;
                }
            }
            if (!(equalsInvocation.getTarget() instanceof CtInvocation)) {
                return;
            }
            CtInvocation<?> targetInvocation = (CtInvocation<?>)equalsInvocation.getTarget();
            checkInvocation(targetInvocation);
        }
    }

}
