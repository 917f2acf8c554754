/*
 * Models a single comparison between one def-use chain and a literal, such as "x >= 10", as a
 * branch condition. It converts the comparison into an Interval of the values it allows. Two such
 * conditions contradict only when they refer to the same chain object, both literals are numeric,
 * and their intervals contradict.
 */
package com.pelsatec.dataflow.contradiction;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.utility.AnalyzerCopied;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtLiteral;

public class LiteralCondition implements BranchCondition {
    private final DefUseChain variable;
    private final BinaryOperatorKind operator;

    private final CtLiteral<?> literal;
    public LiteralCondition(@NotNull DefUseChain varName, @NotNull CtLiteral<?> constant, @NotNull BinaryOperatorKind operator) {
        this.variable = varName;
        this.operator = operator;
        this.literal = constant;
    }

    @Override
    public boolean areConditionsContradictory(@Nullable BranchCondition condition) {
        if (!(condition instanceof LiteralCondition)){
            return false;
        }
        LiteralCondition other = (LiteralCondition) condition;
        // Chains are compared by identity, so two conditions match only if they hold the same
        // chain instance.
        if (variable != other.variable) {
            return false;
        }

        // A null literal value ends the check before doubleValue could unbox it.
        if (literal.getValue() == null || other.literal.getValue() == null) {
            return false;
        }
        if (AnalyzerCopied.isSubtypeOf(other.literal, "java.lang.Number") && AnalyzerCopied.isSubtypeOf(literal, "java.lang.Number")){
            return this.toInterval().contradicts(other.toInterval());
        }

        // Работаем только для случаев, когда в условии число
        return false;
    }

    @NotNull
    @Override
    public Interval toInterval() {
        double value = doubleValue(literal);
        switch (operator) {
            case GT:
                return Interval.fromLower(false, value);
            case GE:
                return Interval.fromLower(true, value);
            case LT:
                return Interval.fromUpper(false, value);
            case LE:
                return Interval.fromUpper(true, value);
            case EQ:
                return  Interval.from(true, value, true, value);
            default:
                throw new IllegalArgumentException("Unsupported operator: " + operator);
        }
    }

    /**
     * A char becomes its code point, so 'A' gives 65.0. Any other value is cast to Number, so a
     * non-numeric value throws ClassCastException.
     */
    private static double doubleValue(@NotNull CtLiteral<?> literal) {
        Object value = literal.getValue();
        return value instanceof Character
                ? (double)Character.codePointAt(new char[]{(Character)value}, 0)
                : ((Number)value).doubleValue();
    }
}
