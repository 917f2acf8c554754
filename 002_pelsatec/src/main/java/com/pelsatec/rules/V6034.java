/*
 * Reports shifts whose distance, as estimated by the analyzer's value tracking, can reach the bit
 * width of the shifted type or go below zero. Only <<, >> and >>> with a non-constant right
 * operand are checked; one possible value gives the precise message, several give the range
 * message with their bounds.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;

public class V6034 extends PelsaTecRule
{
    private final PelsaTecRule.PatternBuilder ruleBuilder = new PelsaTecRule.PatternBuilder()
        .setLevel(WarningLevel.LEVEL_2)
        .setCwe(758)
        .setSastId("CERT-NUM14-J")
        .setSecId("SEC-OVERFLOW-OR-INT-UINT");
    private final PelsaTecRule.Pattern preciseRule = ruleBuilder
        .setMessage("Shift by '%s' bits is inconsistent with the size of type.")
        .build();
    /**
     * In rangeRule.add the operand is the reported element and then fills '%1$s', used only by the
     * extended text, while min and max fill '%2$s' and '%3$s'.
     */
    private final PelsaTecRule.Pattern rangeRule = ruleBuilder
        .setMessage("Shift could be inconsistent with the size of type: [%2$s .. %3$s].")
        .setExtendedMessage("Shift by the value of '%1$s' could be inconsistent with the size of type: '%1$s' = [%2$s .. %3$s].")
        .build();

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator)
    {
        if (operator.getKind() != BinaryOperatorKind.SL && operator.getKind() != BinaryOperatorKind.SR
            && operator.getKind() != BinaryOperatorKind.USR)
        {
            return;
        }

        if (isConstantExpression(operator.getRightHandOperand()))
        {
            return;
        }

        IntegerVirtualValue bits = getValue(operator.getRightHandOperand()).toInteger();
        if (bits == null)
        {
            return;
        }

        // The shift has the promoted left-operand type; Java uses only the low 5 bits of an int
        // distance and 6 of a long one, so `x << 33` on an int shifts by 1.
        long maxBits = RulesUtils.getRawTypeName(operator).equals("long") ? 64L : 32L;
        if (bits.containsPreciseFromRange(maxBits, Long.MAX_VALUE) || bits.containsPreciseFromRange(Long.MIN_VALUE, -1L))
        {
            if (bits.singletonValue().isPresent())
            {
                preciseRule.add(operator.getRightHandOperand(), bits);
            }
            else
            {
                rangeRule.add(operator.getRightHandOperand(), operator.getRightHandOperand(), bits.min(), bits.max());
            }
        }
    }
}
