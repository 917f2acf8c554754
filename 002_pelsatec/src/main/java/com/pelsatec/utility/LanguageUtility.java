/*
 * Decides recursively whether an expression is built only from literals, operators without side
 * effects, conditionals and final fields whose initializer is itself constant.
 */
package com.pelsatec.utility;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtField;

public final class LanguageUtility {
    private LanguageUtility() {
        throw new IllegalStateException("utility class");
    }

    /**
     * Examples: -1 + 2 and flag ? 1 : 2 with a constant flag give true. i++, x instanceof T,
     * method calls and local variable reads give false, because unhandled kinds reach the final
     * false.
     */
    public static boolean isConstantExpression(CtExpression<?> expr) {
        if (expr instanceof CtLiteral) {
            return true;
        } else if (expr instanceof CtUnaryOperator) {
            CtUnaryOperator<?> operator = (CtUnaryOperator<?>) expr;
            // Increments and decrements modify their operand, so they are rejected before the
            // operand is checked.
            return operator.getKind() != UnaryOperatorKind.POSTINC &&
                    operator.getKind() != UnaryOperatorKind.POSTDEC &&
                    operator.getKind() != UnaryOperatorKind.PREINC &&
                    operator.getKind() != UnaryOperatorKind.PREDEC &&
                    isConstantExpression(operator.getOperand());
        } else if (expr instanceof CtBinaryOperator) {
            CtBinaryOperator<?> operator = (CtBinaryOperator<?>) expr;
            // instanceof depends on a runtime type, so it is never constant even with constant
            // operands.
            return operator.getKind() != BinaryOperatorKind.INSTANCEOF &&
                    isConstantExpression(operator.getLeftHandOperand()) &&
                    isConstantExpression(operator.getRightHandOperand());
        } else if (expr instanceof CtConditional) {
            CtConditional<?> operator = (CtConditional<?>) expr;
            return isConstantExpression(operator.getCondition()) &&
                    isConstantExpression(operator.getThenExpression()) &&
                    isConstantExpression(operator.getElseExpression());
        } else if (expr instanceof CtFieldRead) {
            CtFieldRead<?> fieldRead = (CtFieldRead<?>) expr;
            CtField<?> declaration = fieldRead.getVariable().getDeclaration();

            // A field needs a declaration in the model, must be final and needs a constant
            // initializer. A final field assigned in a constructor has no default expression and
            // is rejected.
            return declaration != null &&
                    declaration.isFinal() &&
                    declaration.getDefaultExpression() != null &&
                    isConstantExpression(declaration.getDefaultExpression());
        }
        return false;
    }
}
