/*
 * Reports a likely typo in a chain of comparisons joined by && or ||, where all comparisons but
 * one follow the same pattern of matching members on two objects. visitCtBinaryOperator turns each
 * operand of the chain into a Comparison through getComparison. The two sides of a Comparison come
 * from getExpression, each as a target plus a member name. The first usable comparison sets the
 * reference: the others must use the same targets and the same field-or-method kind on each side.
 * If at least three comparisons fit and exactly one of them names different members on its two
 * sides, that one is reported.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;

public class V6045 extends PelsaTecRule {

    private final Pattern rule = new PatternBuilder()
            .setMessage("Possible misprint in expression.")
            .setExtendedMessage("Possible misprint in expression '%s'.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    /**
     * One side of a comparison, reduced to the object it is read from and the simple name of the
     * field or no-argument method; isField tells the two kinds apart.
     */
    private static class Expression {
        public final CtExpression<?> target;
        public final String field;
        public final boolean isField;

        Expression(CtExpression<?> target, String field, boolean isField) {
            this.target = target;
            this.field = field;
            this.isField = isField;
        }
    }

    /**
     * Left or right is null when that side is not a qualified field read or a no-argument call,
     * and the caller filters such comparisons out.
     */
    private static class Comparison {
        public final Expression left;
        public final Expression right;
        public final CtExpression<?> expression;

        Comparison(Expression left, Expression right, CtExpression<?> expression) {
            this.left = left;
            this.right = right;
            this.expression = expression;
        }

        /**
         * Only member names are compared, e.g. a.x == b.y is abnormal; the targets are checked by
         * the caller.
         */
        boolean isAbnormal() {
            return !left.field.equals(right.field);
        }

        @Override
        public String toString() {
            return expression.toString();
        }
    }

    @Nullable
    private Expression getExpression(CtExpression<?> expression) {
        if (expression instanceof CtFieldAccess) {
            // A field access without a target is not reduced, so only qualified reads such as p.x
            // take part.
            if (((CtFieldAccess<?>) expression).getTarget() != null) {
                return new Expression(((CtFieldAccess<?>) expression).getTarget(), ((CtFieldAccess<?>) expression).getVariable().getSimpleName(), true);
            }
        } else if (expression instanceof CtInvocation) {
            CtInvocation<?> invocation = (CtInvocation<?>) expression;
            // Only calls with a target and no arguments qualify, e.g. p.getX() but not p.get(0).
            if (invocation.getTarget() != null && invocation.getArguments().isEmpty()) {
                return new Expression(invocation.getTarget(), invocation.getExecutable().getSimpleName(), false);
            }
        }
        return null;
    }

    @Nullable
    private Comparison getComparison(CtExpression<?> expression) {
        if (expression instanceof CtUnaryOperator) {
            // A negation is looked through, so !a.equals(b) counts like a.equals(b).
            if (((CtUnaryOperator<?>) expression).getKind() == UnaryOperatorKind.NOT) {
                return getComparison(((CtUnaryOperator<?>) expression).getOperand());
            }
        } else if (expression instanceof CtBinaryOperator) {
            CtBinaryOperator<?> operator = (CtBinaryOperator<?>) expression;
            // Only the six relational and equality operators form comparisons; any other binary
            // operator gives null.
            if (operator.getKind() == BinaryOperatorKind.LT || operator.getKind() == BinaryOperatorKind.LE
                    || operator.getKind() == BinaryOperatorKind.GT || operator.getKind() == BinaryOperatorKind.GE
                    || operator.getKind() == BinaryOperatorKind.EQ || operator.getKind() == BinaryOperatorKind.NE) {
                return new Comparison(
                        getExpression(operator.getLeftHandOperand()),
                        getExpression(operator.getRightHandOperand()),
                        expression);
            }
        } else if (expression instanceof CtInvocation) {
            CtInvocation<?> invocation = (CtInvocation<?>) expression;
            // An equals call with a target and one argument is treated like ==, with its target as
            // the left side and its argument as the right side.
            if (invocation.getTarget() != null
                    && invocation.getArguments().size() == 1
                    && invocation.getExecutable().getSimpleName().equals("equals")) {
                return new Comparison(getExpression(invocation.getTarget()), getExpression(invocation.getArguments().get(0)), expression);
            }
        }
        return null;
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (operator.getKind() != BinaryOperatorKind.AND && operator.getKind() != BinaryOperatorKind.OR) {
            return;
        }

        // Sub-expressions are collected by RulesUtils.getSubExpressions for this operator kind;
        // entries that are not comparisons, or have a side that cannot be reduced, are dropped.
        List<Comparison> comparisons = RulesUtils.getSubExpressions(operator.getKind(), operator)
                .stream()
                .map(this::getComparison)
                .filter(Objects::nonNull)
                .filter(cmp -> cmp.left != null)
                .filter(cmp -> cmp.right != null)
                .collect(Collectors.toList());

        // Fewer than three comparisons give no pattern to measure against.
        if (comparisons.size() < 3) return;
        // The first comparison fixes targets and member kinds but not names, so a typo in the
        // first position is still found, e.g. a.x == b.y && a.z == b.z && a.w == b.w.
        Comparison first = comparisons.get(0);

        comparisons = comparisons.stream()
                .filter(cmp -> cmp.left.isField == first.left.isField)
                .filter(cmp -> cmp.right.isField == first.right.isField)
                .filter(cmp -> RulesUtils.equals(cmp.left.target, first.left.target))
                .filter(cmp -> RulesUtils.equals(cmp.right.target, first.right.target))
                .collect(Collectors.toList());

        // Checked again because comparisons on other objects have just been removed.
        if (comparisons.size() < 3) return;

        List<Comparison> anomalies = comparisons.stream()
                .filter(Comparison::isAbnormal)
                .collect(Collectors.toList());

        // For a.x == b.x && a.y == b.y && a.z == b.w exactly one comparison differs and is
        // reported; no mismatch, or two or more, gives no report.
        if (anomalies.size() != 1) return;

        Comparison anomaly = anomalies.get(0);
        // A field compared with a method result, such as a.x == b.getX(), is not reported even
        // though the names differ.
        if (anomaly.left.isField != anomaly.right.isField) return;
        // The comparison is passed both as the reported element and as the argument for the
        // message pattern.
        rule.add(anomaly.expression, anomaly.expression);
    }
}
