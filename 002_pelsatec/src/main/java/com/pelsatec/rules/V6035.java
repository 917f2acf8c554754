/*
 * Reports a logical NOT applied directly to another logical NOT, such as `!!flag`; a NOT over any
 * other operand is ignored.
 */
package com.pelsatec.rules;

import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;

public class V6035 extends PelsaTecRule
{
    private final Pattern rule = new PatternBuilder().setMessage("Double negation is present in the expression.").build();

    @Override
    public <T> void visitCtUnaryOperator(CtUnaryOperator<T> operator)
    {
        if (operator.getKind() != UnaryOperatorKind.NOT || !(operator.getOperand() instanceof CtUnaryOperator))
        {
            return;
        }

        if (((CtUnaryOperator<?>) operator.getOperand()).getKind() == UnaryOperatorKind.NOT)
        {
            rule.add(operator);
        }
    }
}
