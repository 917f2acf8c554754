/*
 * Reports conditions and boolean-valued expressions whose data-flow value is always true or always
 * false. The visit methods choose what to check: conditions of if, loops and ternaries, operands
 * of && and ||, boolean returns, assignments, local initializers and method references. Each
 * passes it to checkExpression with a flag saying whether it sits in a condition. checkExpression
 * unwraps assignments, skips shapes handled elsewhere, takes the verdict from
 * getValue(...).toBool() and picks the matching pattern; addNewPattern then explains null
 * comparisons on objects created with new, and plain variable reads outside conditions drop to
 * level 3.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Allocation;
import com.pelsatec.core.PointerVirtualValue;
import com.pelsatec.core.Value;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;

public class V6007 extends PelsaTecRule {
    private final Pattern alwaysTrue = new PatternBuilder()
        .setMessage("Expression is always true.")
        .setExtendedMessage("Expression '%s' is always true.")
        .setCwe(571)
        .setSastId("CERT-MSC57-J")
        .build();

    private final Pattern alwaysFalse = new PatternBuilder()
        .setMessage("Expression is always false.")
        .setExtendedMessage("Expression '%s' is always false.")
        .setCwe(570)
        .setSastId("CERT-MSC57-J")
        .build();

    /**
     * Appended when a null comparison is decided only because the compared reference came from
     * new.
     */
    private static final String NOT_NULL_FROM_NEW_SUFFIX = "New returns not-null reference.";

    /**
     * Acts only on `x == null`, `null == x`, `x != null` or `null != x`: the side that is not the
     * null literal is the reference, and the warning gets the suffix only when data flow knows
     * that reference is a non-null pointer allocated by new.
     */
    private void addNewPattern(CtExpression<?> e, WarningAdapter warning) {
        if (!(e instanceof CtBinaryOperator)) {
            return;
        }
        final CtBinaryOperator<?> op = (CtBinaryOperator<?>) e;
        if (op.getKind() != BinaryOperatorKind.EQ && op.getKind() != BinaryOperatorKind.NE) {
            return;
        }
        final CtExpression<?> leftHandOperand = op.getLeftHandOperand();
        final CtExpression<?> rightHandOperand = op.getRightHandOperand();
        final CtExpression<?> reference;
        if (RulesUtils.isNullLiteral(leftHandOperand)) {
            reference = rightHandOperand;
        } else {
            if (!RulesUtils.isNullLiteral(rightHandOperand)) {
                return;
            }
            reference = leftHandOperand;
        }
        final PointerVirtualValue value = getValue(reference).toPointer();
        if (value != null && value.isNotNullPointer() && value.getAllocation() == Allocation.New) {
            warning.addSuffix(NOT_NULL_FROM_NEW_SUFFIX);
            {
                // The allocation is stored as a tree index; it is resolved back to an element, and
                // if none is found the warning simply has no extra position.
                final CtElement allocationElement = getDataFlow().getExpressionByIndex(value.getAllocationTree());
                if (allocationElement != null) {
                    warning.addSourcePosition(allocationElement, this.getModule());
                }
            }
        }
    }

    /**
     * Recurses through assignment chains to the assigned value, so `if (a = b = x)` is analyzed as
     * x; null means the expression must not be reported here.
     */
    private CtExpression<?> getExpressionForAnalysis(CtExpression<?> e) {
        if (e instanceof CtAssignment) {
            return getExpressionForAnalysis(((CtAssignment<?, ?>) e).getAssignment());
        }
        if (e instanceof CtBinaryOperator) {
            final CtBinaryOperator<?> operator = (CtBinaryOperator<?>) e;
            /**
             * skip '&&'/'||' expressions, their operands are checked separately
             */
            if (operator.getKind() == BinaryOperatorKind.AND || operator.getKind() == BinaryOperatorKind.OR) {
                return null;
            }
        } else if (e instanceof CtConditional) {
            /**
             * don't check ternary expressions
             */
            return null;
        }
        return e;
    }

    private void checkExpression(CtExpression<?> e, final boolean isCondition) {
        e = getExpressionForAnalysis(e);
        if (e == null) {
            return;
        }
        /**
         * skip expressions of non-primitive type, except method references
         */
        if (!RulesUtils.isPrimitive(e) && !(e instanceof CtExecutableReferenceExpression)) {
            return;
        }
        final Value value = getValue(e);
        Pattern pattern;
        // Only a definite True or False verdict continues; any other toBool result ends the check
        // with no warning.
        switch (value.toBool()) {
            case True:
                pattern = alwaysTrue;
                break;
            case False:
                pattern = alwaysFalse;
                break;
            default:
                return;
        }
        /**
         * skip checking if the expression is in a constant context
         */
        if (isConstantExpression(e)) {
            return;
        }
        // e serves both as the warning location and as the argument for the '%s' of the extended
        // message.
        WarningAdapter warning = pattern.add(e, e);
        addNewPattern(e, warning);
        /**
         * a plain <code>x</code> or <code>!x</code> outside a condition
         * is placed at the third level
         */
        if (!isCondition && (e instanceof CtVariableAccess
            || (e instanceof CtUnaryOperator<?> && ((CtUnaryOperator<?>) e).getOperand() instanceof CtVariableAccess)))
        {
            // E.g. `return flag;` or `boolean b = !flag;` with a known flag ends up at level 3,
            // while `if (flag)` keeps the pattern's own level.
            warning.setLevel(WarningLevel.LEVEL_3);
        }
    }

    /**
     * Each operand of && or || is checked as a condition; a nested && or || operand yields null
     * from getExpressionForAnalysis, so its own operands are checked when that inner operator is
     * visited.
     */
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (operator.getKind() != BinaryOperatorKind.AND && operator.getKind() != BinaryOperatorKind.OR) {
            return;
        }
        checkExpression(operator.getLeftHandOperand(), true);
        checkExpression(operator.getRightHandOperand(), true);
    }

    public void visitCtIf(CtIf ifStatement) {
        checkExpression(ifStatement.getCondition(), true);
    }

    public <T> void visitCtConditional(CtConditional<T> expression) {
        checkExpression(expression.getCondition(), true);
    }

    private <T> boolean isBoolean(CtExpression<T> e) {
        return RulesUtils.isBooleanOrBoxed(e);
    }

    /**
     * Boolean or boxed Boolean returns, assignments and initializers are checked with isCondition
     * false, so bare variable reads there drop to level 3.
     */
    public <T> void visitCtReturn(CtReturn<T> returnStatement) {
        if (isBoolean(returnStatement.getReturnedExpression())) {
            checkExpression(returnStatement.getReturnedExpression(), false);
        }
    }

    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment) {
        if (isBoolean(assignment.getAssigned())) {
            checkExpression(assignment.getAssignment(), false);
        }
    }

    public <T> void visitCtLocalVariable(CtLocalVariable<T> variable) {
        if (isBoolean(variable.getAssignment())) {
            checkExpression(variable.getAssignment(), false);
        }
    }

    public <T, E extends CtExpression<?>> void visitCtExecutableReferenceExpression(CtExecutableReferenceExpression<T, E> methodReference) {
        checkExpression(methodReference, false);
    }

    /**
     * A for loop with no condition gives null here, which getExpressionForAnalysis returns
     * unchanged and checkExpression then skips.
     */
    @Override
    public void visitCtFor(CtFor forLoop) {
        checkExpression(forLoop.getExpression(), true);
    }

    @Override
    public void visitCtWhile(CtWhile whileLoop) {
        checkExpression(whileLoop.getLoopingExpression(), true);
    }

    @Override
    public void visitCtDo(CtDo doLoop) {
        checkExpression(doLoop.getLoopingExpression(), true);
    }
}
