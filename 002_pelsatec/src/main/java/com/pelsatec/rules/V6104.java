/*
 * Finds boolean or bitwise expressions shaped like a && (a || b), where the same operand appears
 * both beside and inside an operand built with the opposite operator. visitCtBinaryOperator looks
 * up the opposite operator, and applyRule flattens chains of the outer operator on either side and
 * passes each pair to findSuspiciousExpr. isAnySubExprModifyValue, built on getSubExpressions,
 * suppresses the report when code with side effects lies between the two copies. The report fills
 * the message with the repeated operand and both operator texts.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;

/**
 * V6104 - A pattern was detected: (a) && ((a) || ...). The expression is excessive or contains a logical error.
 *
 * The analysis mechanism implemented in the class is intended to diagnose
 * the following potentially dangerous patterns:
 * - a && (a || b)
 * - a && (b || a)
 * - a || (a && b)
 * - a || (b && a)
 * and the same patterns with the bitwise operators '&' and '|'.
 *
 * No warning is issued if any sub-expression between the repeated operands
 * may modify a value (method call, assignment, increment/decrement).
 */
public class V6104 extends PelsaTecRule {
    private final PelsaTecRule.Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("A pattern was detected: (%1$s) %2$s ((%1$s) %3$s ...). The expression is excessive or contains a logical error.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    /**
     * Maps each operator to its opposite; any other kind, such as ^ or ==, has no entry and is
     * ignored.
     */
    private static final Map<BinaryOperatorKind, BinaryOperatorKind> mapAntiLogicalOperators = new HashMap<>() {{
        put(BinaryOperatorKind.AND, BinaryOperatorKind.OR);
        put(BinaryOperatorKind.OR, BinaryOperatorKind.AND);
        put(BinaryOperatorKind.BITAND, BinaryOperatorKind.BITOR);
        put(BinaryOperatorKind.BITOR, BinaryOperatorKind.BITAND);
    }};

    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        BinaryOperatorKind antiOp;

        antiOp = mapAntiLogicalOperators.get(operator.getKind());
        if (antiOp == null) {
            return;
        }
        CtExpression<?> suspiciousExpr = applyRule(operator.getLeftHandOperand(),
                                                   operator.getRightHandOperand(),
                                                   operator.getKind(),
                                                   antiOp);
        if (suspiciousExpr == null)
            return;

        // Check for modify values
        if (isAnySubExprModifyValue(operator, suspiciousExpr))
            return;

        // For a && (a || b) the message reads (a) && ((a) || ...), and the reported element is the
        // copy inside the parentheses.
        rule.add(suspiciousExpr, suspiciousExpr,
                RulesUtils.getOperatorText(operator.getKind()),
                RulesUtils.getOperatorText(antiOp));
    }

    /**
     * Flattens outer-operator chains on the left first, then on the right, pairing each leaf with
     * the other side. For x && y && (y || z), the left side x && y splits into x, which matches
     * nothing, and y, which findSuspiciousExpr finds inside y || z.
     */
    private CtExpression<?> applyRule(CtExpression<?> left, CtExpression<?> right,
                                      BinaryOperatorKind firstOp, BinaryOperatorKind secondOp) {
        if (left instanceof CtBinaryOperator) {
            CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) left;
            if (ctBinaryOperator.getKind() == firstOp) {
                CtExpression<?> suspicious = applyRule(ctBinaryOperator.getLeftHandOperand(),
                                                       right, firstOp, secondOp);
                if (suspicious != null) {
                    return suspicious;
                }
                return applyRule(ctBinaryOperator.getRightHandOperand(),
                                 right, firstOp, secondOp);
            }
        }

        if (right instanceof CtBinaryOperator) {
            CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) right;
            if (ctBinaryOperator.getKind() == firstOp) {
                CtExpression<?> suspicious = applyRule(ctBinaryOperator.getLeftHandOperand(),
                                                       left, firstOp, secondOp);
                if (suspicious != null) {
                    return suspicious;
                }
                return applyRule(ctBinaryOperator.getRightHandOperand(),
                                 left, firstOp, secondOp);
            }
        }
        // Both orders are tried, so the opposite-operator operand may sit on either side.
        CtExpression<?> suspiciousExpr;
        suspiciousExpr = findSuspiciousExpr(left, right, secondOp);
        if (suspiciousExpr != null) {
            return suspiciousExpr;
        }
        return findSuspiciousExpr(right, left, secondOp);
    }

    /**
     * Matches only the direct operands of the opposite operator. Because a || b || c parses as (a
     * || b) || c, a && (b || c || a) is found but a && (a || b || c) is not.
     */
    private CtExpression<?> findSuspiciousExpr(CtExpression<?> leftExpr, CtExpression<?> rightExpr,
                                             BinaryOperatorKind secondOp) {
        if (!(rightExpr instanceof CtBinaryOperator)) {
            return null;
        }
        var rightBinary = (CtBinaryOperator<?>)rightExpr;
        if (rightBinary.getKind() != secondOp) {
            return null;
        }

        if (RulesUtils.equals(leftExpr, rightBinary.getLeftHandOperand())) {
            return rightBinary.getLeftHandOperand();
        }
        if (RulesUtils.equals(leftExpr, rightBinary.getRightHandOperand())) {
            return rightBinary.getRightHandOperand();
        }
        return null;
    }

    /**
     * The report goes ahead only when the repeated operand occurs at least twice among the
     * flattened leaves and nothing from its first occurrence up to, but not including, its last
     * modifies a value. Zero or one match suppresses the report. For a && (b || a) the leaves are
     * [a, b, a], so a and b are checked.
     */
    private boolean isAnySubExprModifyValue(CtExpression<?> expression, CtExpression<?> suspiciousExpr) {
        List<CtExpression<?>> subExpressions = getSubExpressions(expression, suspiciousExpr);

        List<Integer> indexes = new ArrayList<>();
        IntStream.range(0, subExpressions.size()).forEach(index -> {
            if (RulesUtils.equals(subExpressions.get(index), suspiciousExpr))
                indexes.add(index);
        });
        if (indexes.isEmpty())
            return true;
        int start = indexes.get(0);
        int end = indexes.get(indexes.size() - 1);
        if (end <= start)
            return true;
        return subExpressions.subList(start, end).stream()
                .anyMatch(subExpression -> RulesUtils.isModifyValue(subExpression, getDataFlow()));
    }

    /**
     * Flattens into leaves in source order. Non-binary expressions, boolean binaries other than
     * &&, ||, & and | (such as x > 0), and any binary equal to suspiciousExpr stay whole; every
     * other binary, including arithmetic, is split into its operands.
     */
    private List<CtExpression<?>> getSubExpressions(CtExpression<?> expression, CtExpression<?> suspiciousExpr) {
        List<CtExpression<?>> expressions = new ArrayList<>();
        if (expression instanceof CtBinaryOperator) {
            var binOp = (CtBinaryOperator<?>) expression;
            if (binOp.getKind() != BinaryOperatorKind.OR &&
                    binOp.getKind() != BinaryOperatorKind.AND &&
                    binOp.getKind() != BinaryOperatorKind.BITOR &&
                    binOp.getKind() != BinaryOperatorKind.BITAND &&
                    RulesUtils.isBooleanOrBoxed(binOp)
            ) {
                expressions.add(binOp);
                return expressions;
            } else if (RulesUtils.equals(binOp, suspiciousExpr))
                expressions.add(binOp);
            else {
                expressions.addAll(
                    getSubExpressions(
                        binOp.getLeftHandOperand(),
                        suspiciousExpr
                    )
                );
                expressions.addAll(
                    getSubExpressions(
                        binOp.getRightHandOperand(),
                        suspiciousExpr
                    )
                );
            }
        } else {
            expressions.add(expression);
        }
        return expressions;
    }

}
