/*
 * Reports an == or != null check with a known result on a reference that data flow records as
 * already dereferenced. The warning sits on the comparison and carries the dereference's position
 * as a second source location.
 */
package com.pelsatec.rules;

import com.pelsatec.core.PointerVirtualValue;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.declaration.CtElement;

public class V6060 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The reference was utilized before it was verified against null.")
            .setExtendedMessage("The '%s' reference was utilized before it was verified against null.")
            .setCwe(476)
            .build();

    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (operator.getKind() != BinaryOperatorKind.EQ && operator.getKind() != BinaryOperatorKind.NE) {
            return;
        }

        // Only comparisons with a known result
        if (getValue(operator).isIndeterminate()) {
            return;
        }

        CtExpression<?> pointer = operator.getLeftHandOperand();
        CtExpression<?> nullPointer = operator.getRightHandOperand();

        // Primitive types not warning
        if (RulesUtils.isPrimitive(pointer) || RulesUtils.isPrimitive(nullPointer)) {
            return;
        }

        // The null side may be either operand: the right is tried first, then the operands swap,
        // and the check is dropped when neither is a known null.
        if (!getValue(nullPointer).isNullPointer()) {
            nullPointer = operator.getLeftHandOperand();
            pointer = operator.getRightHandOperand();

            if (!getValue(nullPointer).isNullPointer()) {
                return;
            }
        }

        // Extract pointer
        PointerVirtualValue pointerValue = getValue(pointer).getVirtualValue().toPointer();
        if (pointerValue == null) {
            return;
        }

        // The pointer's dereference tree index is mapped back to the expression that used it; when
        // no expression is found, nothing is reported.
        CtElement dereferenced = getDataFlow().getExpressionByIndex(pointerValue.getDereferenceTree());
        if (dereferenced == null) {
            return;
        }

        rule.add(operator, pointer)
                .addSourcePosition(dereferenced, getModule());
    }
}
