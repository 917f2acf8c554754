/*
 * Reports ?: expressions whose then and else branches are equal according to RulesUtils.equals
 * with the INC_OR_DEC and ASSIGN flags.
 */
package com.pelsatec.rules;

import spoon.reflect.code.CtConditional;

/**
 * <p>
 *     Reports conditional expressions of the <code>? :</code> type
 *     with identical then and else parts.
 * </p>
 */

public class V6012 extends PelsaTecRule {

    private final Pattern rule = new PatternBuilder()
            .setMessage("The '?:' operator, regardless of its conditional expression, always returns one and the same value.")
            .setExtendedMessage("The '?:' operator, regardless of its conditional expression, " +
                                "always returns one and the same value '%s'.")
            .setCwe(783)
            .build();

    public <T> void visitCtConditional(CtConditional<T> expression) {
        if (!RulesUtils.equals(expression.getThenExpression(),
                               expression.getElseExpression(),
                               Equality.INC_OR_DEC,
                               Equality.ASSIGN)) {
            return;
        }
        // The warning sits on the then branch and uses its text as the message argument, while the
        // else branch is attached as a second source position.
        rule.add(expression.getThenExpression(), expression.getThenExpression())
            .addSourcePosition(expression.getElseExpression(), getModule());
    }
}
