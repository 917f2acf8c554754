/*
 * Reports & and &= expressions that evaluate to zero although neither operand is known to be zero,
 * which suggests that | may have been meant. Both visitors apply isRuleTriggered to the expression
 * and its two sides. They also require findFinalVariableInExpression to find a read of a final
 * variable in the checked expression, and only then report.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.helpers.TreeIterator;
import com.pelsatec.helpers.TreeNode;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCodeElement;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtModifiable;
import spoon.reflect.reference.CtVariableReference;

public class V6119 extends PelsaTecRule {
    private final Pattern pattern = new PatternBuilder()
            .setCwe(480)
            .setLevel(WarningLevel.LEVEL_1)
            .setMessage("The result of '%s' expression is '0'. It is possible that the '|' operator should be used instead.")
            .build();


    @Override
    public <T, A extends T> void visitCtOperatorAssignment(@NotNull CtOperatorAssignment<T, A> operator) {
        // For a compound assignment only the assigned value is searched for a final variable, so
        // in flags &= MASK the read of MASK qualifies but the written flags does not.
        if (isRuleTriggered(operator, operator.getAssigned(), operator.getAssignment(), operator.getKind()) &&
                findFinalVariableInExpression(operator.getAssignment())) {
            pattern.add(operator, operator.toString());
        }
    }

    @Override
    public <T> void visitCtBinaryOperator(@NotNull CtBinaryOperator<T> operator) {
        if (isRuleTriggered(operator, operator.getLeftHandOperand(), operator.getRightHandOperand(), operator.getKind()) &&
                findFinalVariableInExpression(operator)) {
            pattern.add(operator, operator.toString());
        }
    }

    /**
     * The search starts at the current node so that the root itself is tested, which matters when
     * the right side of &= is a bare variable read.
     */
    private boolean findFinalVariableInExpression(@NotNull CtCodeElement operator) {
        TreeIterator iterator = new TreeIterator(operator, this::createBinaryOperationNode);
        for (CtCodeElement node = iterator.getCurrentNode(); node != null; node = iterator.next()) {
            if (isFinalVariable(node)) return true;
        }
        return false;
    }

    /**
     * Only binary operators have children here, so method calls and array accesses end the
     * descent.
     */
    private TreeNode createBinaryOperationNode(CtCodeElement element) {
        return new TreeNode(element) {
            @Override
            public List<CtCodeElement> getChildrenHook() {
                CtCodeElement el = getElement();
                if (el instanceof CtBinaryOperator) {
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

    /**
     * A read qualifies only when its declaration resolves and carries the final modifier; local
     * variables, parameters and fields are treated alike.
     */
    private boolean isFinalVariable(@NotNull CtCodeElement expression) {
        return Optional.of(expression)
                .filter(ex -> ex instanceof CtVariableRead)
                .map(CtVariableRead.class::cast)
                .filter(variableRead -> variableRead.getVariable() != null)
                .map(CtVariableAccess::getVariable)
                .filter(variable -> variable.getDeclaration() != null)
                .map(CtVariableReference::getDeclaration)
                .filter(CtModifiable::isFinal)
                .isPresent();
    }

    private boolean isRuleTriggered(@NotNull CtElement operator,
                                    @NotNull CtElement left,
                                    @NotNull CtElement right,
                                    @NotNull BinaryOperatorKind kind) {
        // The result must be a known zero while each operand is not provably zero; with final A =
        // 1 and B = 2, A & B yields 0 and is reported.
        return kind == BinaryOperatorKind.BITAND &&
                !isNotZero(getValue(operator).toInteger()) &&
                isNotZero(getValue(left).toInteger()) &&
                isNotZero(getValue(right).toInteger());
    }

    /**
     * Returns true unless the value is a single known long equal to 0. An unknown value, an
     * interval or a value with no long form all count as not zero, so only results proven to be
     * zero trigger the rule.
     */
    private boolean isNotZero(@Nullable IntegerVirtualValue integerVirtualValue) {
        return integerVirtualValue == null ||
                integerVirtualValue.isInterval() ||
                !integerVirtualValue.toLong().isPresent() ||
                (integerVirtualValue.toLong().isPresent() &&
                        integerVirtualValue.toLong().get() != 0);
    }
}
