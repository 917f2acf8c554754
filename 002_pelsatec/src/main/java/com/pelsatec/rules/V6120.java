/*
 * Reports bitwise '&' expressions and '&=' assignments in which a variable operand evaluates to
 * zero, so the result is zero whatever the other side holds. Both visitor callbacks accept only
 * the BITAND kind and pass the two operands to applyRule. applyRule evaluates only variable-access
 * operands and picks one of three message patterns, depending on whether the zero operand sits in
 * a binary operator or on the left or right side of a compound assignment. Nothing is reported
 * when both operands are zero or when neither operand refers to a final variable.
 */
package com.pelsatec.rules;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.OptionalLong;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;

/**
 * Diagnosis for V6120 rule.
 */
public class V6120 extends PelsaTecRule {
    /**
     * Used for plain '&' expressions; its %s is filled with the zero operand itself.
     */
    private final Pattern rule =
            new PatternBuilder()
                    .setMessage("The result of '&' operator is '0' because the value of %s operand is '0'.")
                    .setLevel(WarningLevel.LEVEL_1)
                    .setCwe(682).build();

    /**
     * Chosen when the zero operand is the assigned target of '&=', as in `mask &= flags` with
     * `mask` known to be 0.
     */
    private final Pattern assertionLeftRule =
            new PatternBuilder()
                    .setMessage("The '&=' operator does not change the value of the left operand because its initial value is '0'.")
                    .setLevel(WarningLevel.LEVEL_1)
                    .setCwe(682).build();

    /**
     * Chosen when the zero operand is the right-hand value of '&=', which forces the target to 0.
     */
    private final Pattern assertionRightRule =
            new PatternBuilder()
                    .setMessage("The left operand of the '&=' operator is assigned '0' because the value of the right operand is '0'.")
                    .setLevel(WarningLevel.LEVEL_1)
                    .setCwe(682).build();

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (isBitAnd(operator)) {
            applyRule(operator.getLeftHandOperand(), operator.getRightHandOperand());
        }
    }

    @Override
    public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> assignment) {
        if (isBitAnd(assignment)) {
            final CtExpression<T> left = assignment.getAssigned();
            final CtExpression<A> right = assignment.getAssignment();
            // A literal right side ends the check for both sides, so `x &= 0` gives no warning
            // here even when `x` itself is zero.
            if (right instanceof CtLiteral)
                return;
            applyRule(left, right);
        }
    }

    private void applyRule(CtExpression<?> left, CtExpression<?> right) {
        // List.of rejects null, so both operands must be present. Operands that are not variable
        // accesses, such as literals or calls, are filtered out in the next step and can never be
        // reported.
        final List<CtExpression<?>> operands = List.of(left, right);
        // Each variable-access operand is mapped to whether it evaluates to zero; an
        // ArrayListMultimap keeps both entries even if the two accesses are equal as keys.
        final Multimap<CtVariableAccess<?>, Boolean> zeroOperands =
                operands.stream()
                        .filter(CtVariableAccess.class::isInstance)
                        .map(CtVariableAccess.class::cast)
                        .collect(ArrayListMultimap::create,
                                 (map, operand) -> map.put(operand, equalsZero(operand)),
                                 ArrayListMultimap::putAll);

        // Both operands are zero: nothing is reported.
        if (zeroOperands.values().stream().filter(Predicate.isEqual(true)).count() == 2)
            return;
        // Only report when at least one operand is a final variable.
        if (zeroOperands.entries().stream()
                .map(Map.Entry::getKey)
                .noneMatch(this::isFinalVariable)) {
            return;
        }

        // Only zero-valued entries are reported, one warning per zero operand. Example: with
        // `final int m = 0;`, the expression `x & m` adds `rule` for `m`.
        zeroOperands.entries().forEach(entry -> {
            final CtVariableAccess<?> operand = entry.getKey();
            if (entry.getValue()) {
                final CtElement parent = operand.getParent();
                if (parent instanceof CtBinaryOperator)
                    rule.add(operand.getParent(), operand);
                else if (parent instanceof CtOperatorAssignment) {
                    final CtOperatorAssignment<?, ?> assignment = (CtOperatorAssignment<?, ?>) parent;
                    // Tells the target from the value by comparing the assigned expression with
                    // the operand; a non-matching operand is taken as the right side.
                    if (assignment.getAssigned().equals(operand))
                        assertionLeftRule.add(parent);
                    else
                        assertionRightRule.add(parent);
                }
            }
        });
    }

    /**
     * Check if kind of binary operation is '&' for the object {@code CtBinaryOperator}
     *
     * @param operator - object of {@code CtBinaryOperator}
     * @return true - if binary operation is '&' for object operator, false - other
     */
    private boolean isBitAnd(CtBinaryOperator<?> operator) {
        return isBitAnd(operator.getKind());
    }


    /**
     * Check if kind of binary operation is '&' for the object {@code CtOperatorAssignment}
     *
     * @param assignment - object of {@code CtOperatorAssignment}
     * @return true - if binary operation is '&' for object assignment, false - other
     */
    private boolean isBitAnd(CtOperatorAssignment<?, ?> assignment) {
        return isBitAnd(assignment.getKind());
    }

    private boolean isBitAnd(BinaryOperatorKind kind) {
        return kind == BinaryOperatorKind.BITAND;
    }

    /**
     * getValue gives the operand's tracked value. A null integer view or an absent long yields
     * false, so an unknown value or a range never counts as zero; only a known exact 0 gives true.
     */
    private boolean equalsZero(CtExpression<?> expression) {
        final IntegerVirtualValue virtualValue = getValue(expression).toInteger();
        return Optional.ofNullable(virtualValue)
                .map(IntegerVirtualValue::toLong)
                .filter(OptionalLong::isPresent)
                .map(OptionalLong::get)
                .filter(Predicate.isEqual(0L))
                .isPresent();
    }

    /**
     * A declaration that is not in the model comes back null and is treated as not final, which
     * can suppress the whole warning in applyRule.
     */
    private boolean isFinalVariable(CtVariableAccess<?> variableAccess) {
        final CtVariable<?> variable = variableAccess.getVariable().getDeclaration();
        return variable != null && variable.isFinal();
    }
}
