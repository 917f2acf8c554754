/*
 * Reports integer division and modulo where the left operand's magnitude is always below the right
 * operand's, so the quotient is 0 and the remainder equals the left operand. Each side's magnitude
 * bound comes from the interval-analysis value of the expression or, failing that, from a
 * `MAX_VALUE` or `MIN_VALUE` constant. The bound is kept negated so that `Long.MIN_VALUE` can
 * stand for an unbounded magnitude without overflow. Compound assignments are checked directly. A
 * tree of nested division and modulo operators is searched once from its top operator, and the
 * first operator that qualifies is reported.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.OptionalLong;
import com.pelsatec.core.Value;
import com.pelsatec.helpers.TreeIterator;
import com.pelsatec.helpers.TreeNode;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCodeElement;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtReference;

/**
 * The expression evaluates to the value of the left operand, because its absolute value is less than
 * the value of the right operand. The left operand is returned as a result, since the modulo is
 * computed from its absolute value. In the integer division, its absolute value is divided by the
 * absolute value of the divisor, then the resulting sign is extracted.
 *
 * Example:
 * <pre>
 * {@code
 * int i = 0;
 * long l = i / 8;
 *
 * int r = (i % 8) * 40;
 * }
 * </pre>
 * <p> The rule implementation is based on the interval analysis results.
 */
public class V6113 extends PelsaTecRule {
    /**
     * The three format slots take the whole expression, the left operand and the right operand, in
     * that order.
     */
    private final Pattern ruleMod = new PatternBuilder()
            .setCwe(682)
            .setLevel(WarningLevel.LEVEL_2)
            .setMessage(
                    "The '%s' expression evaluates to the value of the left operand "
                            + "because its absolute value '%s' is less than the value of the right operand '%s'."
            )
            .build();
    private final Pattern ruleDiv = new PatternBuilder()
            .setCwe(682)
            .setLevel(WarningLevel.LEVEL_2)
            .setMessage(
                    "The '%s' expression evaluates to 0 because the absolute value of the left operand '%s' "
                            + "is less than the value of the right operand '%s'."
            )
            .build();
    /**
     * Used for a qualifying operator nested below the top of its tree, whichever of the two kinds
     * it is.
     */
    private final Pattern ruleModInExpression = new PatternBuilder()
            .setCwe(682)
            .setLevel(WarningLevel.LEVEL_2)
            .setMessage(
                    "The '%s' subexpression evaluates to the value of the left operand "
                            + "because its absolute value '%s' is less than the value of the right operand '%s'."
            )
            .build();

    /**
     * In negated form this is the greatest magnitude; because the test is `leftMax > rightMin`, a
     * left bound equal to it never passes.
     */
    private static final long MAX_ABSOLUTE_VALUE = Long.MIN_VALUE;
    /**
     * Negated magnitude zero: as the right-hand minimum no negated bound exceeds it, so a divisor
     * whose range may include zero never triggers a warning.
     */
    private static final long MIN_ABSOLUTE_VALUE = 0L;

    private static final String MAX_VALUE_FILED_NAME = "MAX_VALUE";
    private static final String MIN_VALUE_FILED_NAME = "MIN_VALUE";

    /**
     * {@inheritDoc}
     */
    @Override
    public <T, A extends T> void visitCtOperatorAssignment(@NotNull CtOperatorAssignment<T, A> operator) {
        // For `x /= y` and `x %= y`, the assigned variable is the left operand and the assigned
        // expression is the right one.
        if (isDivOrMod(operator.getKind()) && isApplicable(operator.getAssigned(), operator.getAssignment())) {
            addRule(operator, operator.getAssigned(), operator.getAssignment(), operator.getKind());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> void visitCtBinaryOperator(@NotNull CtBinaryOperator<T> operator) {
        // Only the top division or modulo of a nested tree proceeds, since its parent is not one,
        // so each tree is searched once; in `a + b / c` the division is the top of its own tree.
        CtBinaryOperator<?> operatorWithError = Optional.of(operator)
                .filter(this::isDivOrMod)
                .filter(x -> !isDivOrMod(x.getParent()))
                .map(this::findFirstNodeWithError)
                .orElse(null);

        if (operatorWithError == null) {
            return;
        }

        // A match at the top operator gets the div or mod message, a deeper match gets the
        // subexpression message, and at most one warning is given per tree.
        if (operatorWithError == operator) {
            addRule(operator, operator.getLeftHandOperand(), operator.getRightHandOperand(), operator.getKind());
        } else {
            // the error is in a nested division or modulo subexpression
            ruleModInExpression.add(
                    operatorWithError,
                    operatorWithError,
                    operatorWithError.getLeftHandOperand(),
                    operatorWithError.getRightHandOperand()
            );
        }
    }

    /**
     * Overload for any element; it is false for anything that is not a binary operator.
     */
    private boolean isDivOrMod(@NotNull CtElement element) {
        return Optional.of(element)
                .filter(x -> x instanceof CtBinaryOperator)
                .map(x -> (CtBinaryOperator<?>) x)
                .map(CtBinaryOperator::getKind)
                .filter(this::isDivOrMod)
                .isPresent();
    }

    private boolean isDivOrMod(@NotNull BinaryOperatorKind operatorKind) {
        return operatorKind == BinaryOperatorKind.DIV || operatorKind == BinaryOperatorKind.MOD;
    }

    /**
     * Only division and modulo nodes get children, their two operands; every other expression is a
     * leaf, so the walk does not descend into it.
     */
    private TreeNode createBinaryOperationNode(CtCodeElement element) {
        return new TreeNode(element) {
            @Override
            public List<CtCodeElement> getChildrenHook() {
                CtCodeElement el = getElement();
                if (isDivOrMod(el)) {
                    CtBinaryOperator<?> binaryOperator = (CtBinaryOperator<?>) el;
                    List<CtCodeElement> list = new ArrayList<>();
                    list.add(binaryOperator.getLeftHandOperand());
                    list.add(binaryOperator.getRightHandOperand());
                    return list;
                }
                return Collections.emptyList();
            }
        };
    }

    @Nullable
    private CtBinaryOperator<?> findFirstNodeWithError(@NotNull CtBinaryOperator<?> root) {
        // Nodes are tested in the order `TreeIterator` yields them, starting from its current
        // node; null means that none qualifies.
        TreeIterator iterator = new TreeIterator(root, this::createBinaryOperationNode);

        for (CtCodeElement node = iterator.getCurrentNode(); node != null; node = iterator.next()) {
            if (isApplicable(node)) {
                return (CtBinaryOperator<?>) node;
            }
        }

        return null;
    }

    private void addRule(
            @NotNull CtExpression<?> operator,
            @NotNull CtExpression<?> left,
            @NotNull CtExpression<?> right,
            @NotNull BinaryOperatorKind kind
    ) {
        // Chosen by kind alone, so any kind other than `DIV` gets the modulo message.
        Pattern rulePattern = kind == BinaryOperatorKind.DIV ? ruleDiv : ruleMod;
        rulePattern.add(operator, operator, left, right);
    }

    //
    // Limits
    //
    private long getMaxOrMinModuloValue(boolean getMaxFlag, Supplier<Long> minimumModuloValueProvider) {
        // For an upper bound the result is always the unbounded sentinel; the supplier is
        // evaluated only for a lower bound.
        return getMaxFlag ? MAX_ABSOLUTE_VALUE : minimumModuloValueProvider.get();
    }

    /**
     * Returns the negated magnitude bound: with `getMaxFlag`, the largest possible |v| as -|v|,
     * otherwise the smallest; null only when a single-valued interval has no long value.
     */
    Long getLimitValue(@NotNull IntegerVirtualValue interval, boolean getMaxFlag) {
        if (!interval.isInterval()) {
            OptionalLong intervalLong = interval.toLong();
            // Absolute values are kept negated, i.e. for the `[a; a]` interval the result is `-|a|`.
            return intervalLong.isPresent() ? -Math.abs(intervalLong.get()) : null;
        }

        // An unknown border makes the magnitude unbounded above; the lower bound then depends on
        // whether the known border keeps zero out of range.
        OptionalLong leftBorder = interval.min().toLong();
        OptionalLong rightBorder = interval.max().toLong();
        if (!leftBorder.isPresent() && !rightBorder.isPresent()) {
            return getMaxOrMinModuloValue(getMaxFlag, () -> MIN_ABSOLUTE_VALUE);
        }

        if (!leftBorder.isPresent() && rightBorder.isPresent()) {
            // E.g. `(-inf; -3]` has smallest magnitude 3, returned as -3, while `(-inf; 5]`
            // contains 0 and gives 0.
            return getMaxOrMinModuloValue(getMaxFlag, () -> rightBorder.get() >= MIN_ABSOLUTE_VALUE
                    ? MIN_ABSOLUTE_VALUE : rightBorder.get());
        }

        if (leftBorder.isPresent() && !rightBorder.isPresent()) {
            // E.g. `[4; +inf)` has smallest magnitude 4, returned as -4, while `[-2; +inf)`
            // contains 0 and gives 0.
            return getMaxOrMinModuloValue(getMaxFlag, () -> leftBorder.get() <= MIN_ABSOLUTE_VALUE
                    ? MIN_ABSOLUTE_VALUE : -leftBorder.get());
        }

        long leftBorderValue = leftBorder.get();
        long rightBorderValue = rightBorder.get();

        if (getMaxFlag) {
            // A left border of `Long.MIN_VALUE` already has the greatest magnitude, and returning
            // the sentinel avoids negating `Long.MIN_VALUE`, which overflows.
            if (leftBorderValue == MAX_ABSOLUTE_VALUE) {
                return MAX_ABSOLUTE_VALUE;
            }

            // For `[0; r]` the largest magnitude is r, giving -r.
            if (leftBorderValue == MIN_ABSOLUTE_VALUE) {
                return -rightBorderValue;
            }

            // For `[l; 0]` the largest magnitude is |l|, and l itself is its negated form.
            if (rightBorderValue == MIN_ABSOLUTE_VALUE) {
                return leftBorderValue;
            }

            // All positive, e.g. `[3; 7]`: the largest magnitude 7 is returned as -7.
            if (leftBorderValue > 0) {
                return -rightBorderValue;
            }

            // All negative, e.g. `[-7; -3]`: -7 is already the negated largest magnitude.
            if (rightBorderValue < 0) {
                return leftBorderValue;
            }

            // Straddles zero, e.g. `[-5; 3]`: magnitudes reach max(5, 3) = 5, giving -5; the left
            // border is not `Long.MIN_VALUE` here, so `Math.abs` is exact.
            return -Math.max(Math.abs(leftBorderValue), rightBorderValue);
        }

        // Lower bound: an interval with a zero border has smallest magnitude 0.
        if (leftBorderValue == MIN_ABSOLUTE_VALUE) {
            return MIN_ABSOLUTE_VALUE;
        }

        if (rightBorderValue == MIN_ABSOLUTE_VALUE) {
            return MIN_ABSOLUTE_VALUE;
        }

        // For `[3; 7]` the smallest magnitude is 3, returned as -3.
        if (leftBorderValue > 0) {
            return -leftBorderValue;
        }

        // For `[-7; -3]` the smallest magnitude is 3, and -3 is the right border itself.
        if (rightBorderValue < 0) {
            return rightBorderValue;
        }

        // A negative left border and a positive right border put zero inside the interval.
        return MIN_ABSOLUTE_VALUE;
    }

    /**
     * Qualifies only a division or modulo operator whose two operands pass the operand check.
     */
    private boolean isApplicable(@NotNull CtCodeElement element) {
        return Optional.of(element)
                .filter(this::isDivOrMod)
                .map(x -> (CtBinaryOperator<?>) x)
                .filter(x -> isApplicable(x.getLeftHandOperand(), x.getRightHandOperand()))
                .isPresent();
    }

    /*
    Rule works like `maxLeft < minRight` for absolute values.
    */
    private boolean isApplicable(@NotNull CtExpression<?> left, @NotNull CtExpression<?> right) {
        // Either bound being unknown cancels the warning.
        Long leftMaxValue = getValueFromIntegerExpression(left, true);
        if (leftMaxValue == null) {
            return false;
        }

        Long rightMinValue = getValueFromIntegerExpression(right, false);
        if (rightMinValue == null) {
            return false;
        }

        // Both bounds are negated, so `leftMax > rightMin` means |left| < |right|; e.g. `i` in
        // `[0; 0]` against 8 gives 0 > -8, reported, and `[-5; 3]` against 8 gives -5 > -8, also
        // reported.
        return leftMaxValue > rightMinValue;
    }

    @Nullable
    private Long getValueFromIntegerExpression(@NotNull CtExpression<?> expression, boolean getMaxFlag) {
        // Operands that are neither integer nor boxed integer, for example floating point, are
        // never checked.
        if (!RulesUtils.isIntegerType(expression) && !RulesUtils.isBoxedIntegerType(expression)) {
            return null;
        }

        // A null at either mapping step leaves `interval` null and falls through to the constant
        // case.
        IntegerVirtualValue interval = Optional
                .of(expression)
                .map(this::getValue)
                .map(Value::toInteger)
                .orElse(null);

        final Long value;
        if (interval != null) {
            value = getLimitValue(interval, getMaxFlag);
        } else if (expression instanceof CtFieldRead && isTypeLimitValue(((CtFieldRead<?>) expression))) {
            value = getTypeLimitValue(((CtFieldRead<?>) expression));
        } else {
            value = null;
        }

        return value;
    }

    /**
     * Any read named `MAX_VALUE` or `MIN_VALUE` on a type access qualifies, whatever the declaring
     * type.
     */
    private boolean isTypeLimitValue(@NotNull CtFieldRead<?> expression) {
        return Optional
                .of(expression)
                .filter(x -> x.getTarget() instanceof CtTypeAccess)
                .map(CtFieldAccess::getVariable)
                .map(CtReference::getSimpleName)
                .filter(x -> x.equals(MAX_VALUE_FILED_NAME) || x.equals(MIN_VALUE_FILED_NAME))
                .isPresent();
    }


    /**
     * Compares the type name from `RulesUtils.getTypeName` against the primitive `char` and its
     * wrapper.
     */
    private boolean isCharacterTypeField(@NotNull CtFieldRead<?> field) {
        String fieldTypeQualifiedName = RulesUtils.getTypeName(field);
        return fieldTypeQualifiedName.equals("char")
                || fieldTypeQualifiedName.equals("java.lang.Character");
    }

    /*
     Character.MIN_VALUE is 0 and Character.MAX_VALUE is 65535; other limits are read from
     the literal assigned in the field declaration.
    */
    private long getTypeLimitValue(@NotNull CtFieldRead<?> field) {
        if (isCharacterTypeField(field)) {
            // The magnitude 65535 is returned negated, like every other bound.
            return field.getVariable().getSimpleName().equals(MIN_VALUE_FILED_NAME)
                    ? 0L : -65535L;
        }

        // E.g. a field declared with the literal 100 gives -100; if no declaration or literal
        // initializer is found, the result is `Long.MIN_VALUE`, an unbounded magnitude.
        return Optional
                .of(field)
                .map(CtFieldAccess::getVariable)
                .map(CtFieldReference::getFieldDeclaration)
                .map(CtField::getAssignment)
                .filter(x -> x instanceof CtLiteral)
                .map(x -> (CtLiteral<?>) x)
                .map(CtLiteral::getValue)
                .map(Number.class::cast)
                .map(x -> -Math.abs(x.longValue()))
                .orElse(Long.MIN_VALUE);
    }
}
