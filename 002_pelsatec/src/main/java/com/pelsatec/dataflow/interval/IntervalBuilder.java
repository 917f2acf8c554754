package com.pelsatec.dataflow.interval;

import com.google.common.collect.Range;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;

/**
 * Intervals of a floating-point variable implied by a comparison with a numeric literal.
 */
public final class IntervalBuilder {

    private IntervalBuilder() {
    }

    /**
     * The values the non-literal operand of {@code cond} can take where the condition holds
     * ({@code thenBranch}) or fails. Null when the condition is not a comparison with a numeric
     * literal, or when the values form no single interval (x != 1 where it holds).
     */
    @Nullable
    public static Range<Double> generateDoubleIntervalFromAst(CtBinaryOperator<?> cond, boolean thenBranch) {
        BinaryOperatorKind kind = cond.getKind();
        Double right = getNumber(cond.getRightHandOperand());
        if (right == null) {
            Double left = getNumber(cond.getLeftHandOperand());
            if (left == null) {
                return null;
            }
            right = left;
            kind = mirror(kind);
        }
        if (!thenBranch) {
            kind = negate(kind);
        }
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case EQ:
                return Range.singleton(right);
            case LT:
                return Range.lessThan(right);
            case LE:
                return Range.atMost(right);
            case GT:
                return Range.greaterThan(right);
            case GE:
                return Range.atLeast(right);
            default:
                return null;
        }
    }

    @Nullable
    private static Double getNumber(CtExpression<?> expression) {
        if (expression instanceof CtUnaryOperator<?> unary && unary.getKind() == UnaryOperatorKind.NEG) {
            Double operand = getNumber(unary.getOperand());
            return operand == null ? null : -operand;
        }
        if (expression instanceof CtLiteral<?> literal && literal.getValue() instanceof Number number) {
            return number.doubleValue();
        }
        return null;
    }

    /**
     * The operator with its operands swapped: 1 < x is x > 1.
     */
    @Nullable
    private static BinaryOperatorKind mirror(BinaryOperatorKind kind) {
        switch (kind) {
            case LT:
                return BinaryOperatorKind.GT;
            case LE:
                return BinaryOperatorKind.GE;
            case GT:
                return BinaryOperatorKind.LT;
            case GE:
                return BinaryOperatorKind.LE;
            default:
                return kind;
        }
    }

    @Nullable
    private static BinaryOperatorKind negate(BinaryOperatorKind kind) {
        switch (kind) {
            case EQ:
                return BinaryOperatorKind.NE;
            case NE:
                return BinaryOperatorKind.EQ;
            case LT:
                return BinaryOperatorKind.GE;
            case LE:
                return BinaryOperatorKind.GT;
            case GT:
                return BinaryOperatorKind.LE;
            case GE:
                return BinaryOperatorKind.LT;
            default:
                return null;
        }
    }
}
