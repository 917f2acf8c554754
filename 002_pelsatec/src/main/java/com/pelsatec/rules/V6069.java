/*
 * Warns about `>>>=` applied to a `byte` or `short` variable, because the value is widened before
 * the shift. The analyzer's value range for the variable sets the severity. A value proven
 * non-negative is not reported.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.warnings.WarningLevel;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtOperatorAssignment;

public class V6069 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder().
            setMessage("Unsigned right shift of a negative value of the '%s' type may differ from expected result.").
            build();

    /**
     * Returns null when the value is known to be non-negative. It returns LEVEL_2 when a single
     * value is negative or a known range reaches below zero, for example min -3 and max 5. It
     * returns LEVEL_3 when no integer value or range bounds are available.
     */
    @Nullable
    private WarningLevel getLevel(CtExpression<?> expr) {
        IntegerVirtualValue value = getValue(expr).toInteger();
        if (value != null) {
            if (value.singletonValue().isPresent()) {
                if (value.singletonValue().get().toInt().get() < 0) {
                    return WarningLevel.LEVEL_2;
                }
                return null;
            } else if (value.min().toInt().isPresent() && value.max().toInt().isPresent()) {
                int min = value.min().toInt().get();
                int max = value.max().toInt().get();
                if (min >= 0 && max >= 0) {
                    return null;
                }
                return WarningLevel.LEVEL_2;
            }
        }

        return WarningLevel.LEVEL_3;
    }

    @Override
    public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> operator) {
        if (operator.getKind() == BinaryOperatorKind.USR) {
            final CtExpression<?> expr = operator.getAssigned();
            final String name = RulesUtils.getTypeName(expr);
            // Int and long operands are not reported.
            if (name.equals("byte") || name.equals("short")) {
                final WarningLevel level = getLevel(expr);
                if (level != null) {
                    rule.add(operator, name).setLevel(level);
                }
            }
        }
    }
}
