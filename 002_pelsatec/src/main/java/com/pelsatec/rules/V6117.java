/*
 * Reports int additions, subtractions and multiplications whose result is cast to long, because
 * the arithmetic runs in int before it is widened. visitCtBinaryOperator filters for such an
 * operator. applyRule gathers it and the operators nested under it through a TreeIterator, and
 * evaluateOverflow classifies each one from the value analysis. The first operator that may or
 * will overflow yields one warning, at general or precise level, and the same verdict goes to the
 * linked V5308 rule. Later operators are not examined.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Int128;
import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.OptionalInt128;
import com.pelsatec.core.OptionalLong;
import com.pelsatec.helpers.TreeIterator;
import com.pelsatec.helpers.TreeNode;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCodeElement;
import spoon.reflect.reference.CtTypeReference;

public class V6117 extends PelsaTecRule {
    private final Pattern preciseRule = new PatternBuilder()
            .setMessage("An overflow will occur. The expression will be evaluated before casting. Consider casting one of the operands instead.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(190)
            .setSastId("CERT-NUM00-J")
            .setSecId("SEC-OVERFLOW-OR-INT-UINT")
            .build();

    private final Pattern generalRule = new PatternBuilder()
            .setMessage("Possible overflow. The expression will be evaluated before casting. Consider casting one of the operands instead.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(190)
            .setSastId("CERT-NUM00-J")
            .setSecId("SEC-OVERFLOW-OR-INT-UINT")
            .build();

    /**
     * Warnings found here are mirrored through this link, so V5308 reports the same operator with
     * the matching precision.
     */
    private final LinkedRule<V5308> linkedRule = new LinkedRule<>(V5308.class);

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        List<CtTypeReference<?>> casts = operator.getTypeCasts();
        if (casts.isEmpty()) return;
        // Only the last entry of the cast list is tested; any other casts on the operator are
        // ignored here.
        CtTypeReference<?> cast = casts.get(casts.size() - 1);
        if (!cast.getSimpleName().equals("long")) return;

        Optional.of(operator)
                .map(CtBinaryOperator.class::cast)
                .filter(this::isIntegerOperator)
                .filter(this::isArithmeticOperator)
                .ifPresent(this::applyRule);
    }

    private void applyRule(CtBinaryOperator<?> binaryOperator) {
        // The list holds the root first and the nested operators after it. Reversing puts the root
        // last, so operators found later in the traversal are checked before the outer one.
        ArrayList<CtBinaryOperator<?>> binaryOperators = new ArrayList<>(findIntegerOperators(binaryOperator));
        Collections.reverse(binaryOperators);
        for (CtBinaryOperator<?> integerOperator : binaryOperators) {
            // Each case that reports also returns, so one cast expression produces at most one
            // warning; WILL_NOT_OVERFLOW moves on to the next operator.
            switch (evaluateOverflow(integerOperator)) {
                case MAY_OVERFLOW:
                    generalRule.add(integerOperator, integerOperator);
                    linkedRule.get().applyGeneral(integerOperator);
                    return;
                case WILL_OVERFLOW:
                    preciseRule.add(integerOperator, integerOperator);
                    linkedRule.get().applyPrecise(integerOperator);
                    return;
                case WILL_NOT_OVERFLOW:
            }
        }
    }

    /**
     * The TreeIterator expands only int binary operators, so the collection follows chains like a
     * * b + c but does not descend below calls, variables or operators of other types. Nested
     * operators are added whatever their kind, not just *, + and -.
     */
    private List<CtBinaryOperator<?>> findIntegerOperators(CtBinaryOperator<?> operator) {
        List<CtBinaryOperator<?>> operators = new ArrayList<>();
        operators.add(operator);
        TreeIterator iterator = new TreeIterator(operator, this::createBinaryOperationNode);
        for (CtCodeElement element = iterator.next(); element != null; element = iterator.next()) {
            if (element instanceof CtBinaryOperator) operators.add((CtBinaryOperator<?>) element);
        }
        return operators;
    }

    private enum OverflowPossibility {
        WILL_NOT_OVERFLOW, MAY_OVERFLOW, WILL_OVERFLOW
    }

    /**
     * Precise bounds are tried first, and a precise range inside int, such as [0, 100], proves
     * there is no overflow. Otherwise the general bounds decide. Exactly [Integer.MIN_VALUE,
     * Integer.MAX_VALUE] gives MAY_OVERFLOW, a narrower range inside int gives WILL_NOT_OVERFLOW,
     * and anything else, including a missing value, gives MAY_OVERFLOW.
     */
    private OverflowPossibility evaluateOverflow(CtBinaryOperator<?> operator) {
        IntegerVirtualValue virtualValue = getValue(operator).toInteger();
        if (virtualValue != null) {
            // An overflow already detected by the value analysis is the only path to the precise
            // warning.
            if (virtualValue.isOverflow()) return OverflowPossibility.WILL_OVERFLOW;
            OptionalInt128 minPreciseOptional = virtualValue.minPrecise();
            OptionalInt128 maxPreciseOptional = virtualValue.maxPrecise();
            if (minPreciseOptional.isPresent() && maxPreciseOptional.isPresent()) {
                Int128 minPrecise = minPreciseOptional.get();
                Int128 maxPrecise = maxPreciseOptional.get();
                if (minPrecise.toLong().isPresent() && maxPrecise.toLong().isPresent() &&
                        minPrecise.toLong().get() >= Integer.MIN_VALUE &&
                        maxPrecise.toLong().get() <= Integer.MAX_VALUE) return OverflowPossibility.WILL_NOT_OVERFLOW;
            }
            OptionalLong minOptional = virtualValue.min().toLong();
            OptionalLong maxOptional = virtualValue.max().toLong();
            if (minOptional.get() == Integer.MIN_VALUE && maxOptional.get() == Integer.MAX_VALUE) return OverflowPossibility.MAY_OVERFLOW;
            if (minOptional.isPresent() && maxOptional.isPresent() &&
                    minOptional.get() >= Integer.MIN_VALUE &&
                    maxOptional.get() <= Integer.MAX_VALUE) return OverflowPossibility.WILL_NOT_OVERFLOW;
            return OverflowPossibility.MAY_OVERFLOW;
        }
        return OverflowPossibility.MAY_OVERFLOW;
    }

    /**
     * The comparison uses the simple name, so only a primitive int result qualifies; an
     * Integer-typed result does not.
     */
    private boolean isIntegerOperator(CtBinaryOperator<?> binaryOperator) {
        return binaryOperator.getType().getSimpleName().equals("int");
    }

    private TreeNode createBinaryOperationNode(CtCodeElement element) {
        return new TreeNode(element) {
            @Override
            public List<CtCodeElement> getChildrenHook() {
                // Only int-typed binary operators expose their two operands as children; every
                // other element is a leaf for the traversal.
                Optional<CtCodeElement> element = Optional.of(getElement());
                ArrayList<CtCodeElement> list = new ArrayList<>();
                element
                        .filter(CtBinaryOperator.class::isInstance)
                        .map(CtBinaryOperator.class::cast)
                        .filter(V6117.this::isIntegerOperator)
                        .ifPresent(operator -> list.addAll(List.of(
                                operator.getLeftHandOperand(),
                                operator.getRightHandOperand()
                        )));
                return list;
            }
        };
    }

    /**
     * Division, remainder, shifts and bitwise operators are excluded at the root.
     */
    private boolean isArithmeticOperator(CtBinaryOperator<?> binaryOperator) {
        return binaryOperator.getKind() == BinaryOperatorKind.MUL ||
                binaryOperator.getKind() == BinaryOperatorKind.PLUS ||
                binaryOperator.getKind() == BinaryOperatorKind.MINUS;
    }
}
