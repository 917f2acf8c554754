/*
 * Flags equality and ordering comparisons between an integer-typed operand and a real-typed one.
 * The real side must be a float or double literal, or a final variable initialized directly with
 * such a literal, and the value must have a non-zero fractional part. Such a value can never equal
 * an integer.
 */
package com.pelsatec.rules;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.declaration.ModifierKind;

/**
 * <p>
 *     Reports comparisons of an integer value with a floating-point literal or final
 *     constant that has a fractional part.
 * </p>
 */

public class V6011 extends PelsaTecRule {

    /**
     * Pattern arguments: the real expression, its kind ("literal" or "constant"), the real type's
     * simple name and the integer type's simple name. The short message does not use the first
     * argument.
     */
    private final Pattern rule = new PatternBuilder()
            .setMessage("The %2$s of the '%3$s' type is compared to a value of the '%4$s' type.")
            .setExtendedMessage("The '%s' %s of the '%s' type is compared to a value of the '%s' type.")
            .setCwe(682)
            .setSastId("CERT-NUM13-J")
            .build();

    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        // Only the six comparison operators are considered; arithmetic and logical operators are
        // skipped.
        if (operator.getKind() != BinaryOperatorKind.EQ &&
            operator.getKind() != BinaryOperatorKind.NE &&
            operator.getKind() != BinaryOperatorKind.LT &&
            operator.getKind() != BinaryOperatorKind.LE &&
            operator.getKind() != BinaryOperatorKind.GT &&
            operator.getKind() != BinaryOperatorKind.GE) {
            return;
        }
        CtExpression<?> left = operator.getLeftHandOperand();
        CtExpression<?> right = operator.getRightHandOperand();
        boolean isLeftReal = RulesUtils.isRealType(left);
        boolean isRightReal = RulesUtils.isRealType(right);
        boolean isLeftInteger = RulesUtils.isIntegerType(left);
        boolean isRightInteger = RulesUtils.isIntegerType(right);
        // Exactly one side must be real and the other integer; two reals or two integers are
        // skipped.
        if ((isLeftReal && isRightInteger) || (isRightReal && isLeftInteger)) {
            CtExpression<?> realExpression = isLeftReal ? left : right;
            CtExpression<?> integerExpression = isLeftInteger ? left : right;
            double realValue;
            String kind;
            // A literal's boxed value must be Double or Float; any other boxed value stops the
            // check.
            if (realExpression instanceof CtLiteral) {
                CtLiteral<?> literal = (CtLiteral<?>) realExpression;
                if (literal.getValue() instanceof Double) {
                    realValue = (Double) literal.getValue();
                } else if (literal.getValue() instanceof Float) {
                    realValue = (Float) literal.getValue();
                } else {
                    return;
                }
                kind = "literal";
            } else if (realExpression instanceof CtVariableRead) {
                CtVariableRead<?> varRead = (CtVariableRead<?>) realExpression;
                // The variable must resolve to a declaration that is final and initialized with a
                // float or double literal. Otherwise its value cannot be known statically and
                // nothing is reported.
                CtVariable<?> decl = getDeclaration(varRead.getVariable());
                if (decl == null) {
                    return;
                }
                if (!decl.getModifiers().contains(ModifierKind.FINAL)) {
                    return;
                }
                CtExpression<?> defaultExpression = decl.getDefaultExpression();
                if (!(defaultExpression instanceof CtLiteral)) {
                    return;
                }
                CtLiteral<?> literal = (CtLiteral<?>) defaultExpression;
                if (literal.getValue() instanceof Float) {
                    realValue = (Float) literal.getValue();
                } else if (literal.getValue() instanceof Double) {
                    realValue = (Double) literal.getValue();
                } else {
                    return;
                }
                kind = "constant";
            } else {
                return;
            }
            // x % 1 yields the fractional part: 2.0 % 1 is 0, so no report; 2.5 % 1 is 0.5, so a
            // report is made; -2.5 % 1 is -0.5, which is also reported.
            if (realValue % 1 == 0) {
                return;
            }
            String realTypeName = realExpression.getType().getSimpleName();
            String integerTypeName = integerExpression.getType().getSimpleName();
            rule.add(operator, realExpression, kind, realTypeName, integerTypeName);
        }
    }
}
