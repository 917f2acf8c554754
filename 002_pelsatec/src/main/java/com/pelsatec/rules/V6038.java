/*
 * Reports ordered or equality comparisons where either operand is a field named NaN of type double
 * or float, choosing the Double or Float message by that type. Both operands are checked, so each
 * NaN operand gives its own finding.
 */
package com.pelsatec.rules;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;

public class V6038 extends PelsaTecRule
{
    private final Pattern doubleRule = new PatternBuilder()
        .setMessage("Comparison with 'Double.NaN' is meaningless. Use 'Double.isNaN()' method instead.").setSastId("CERT-NUM07-J").build();
    private final Pattern floatRule = new PatternBuilder()
        .setMessage("Comparison with 'Float.NaN' is meaningless. Use 'Float.isNaN()' method instead.").setSastId("CERT-NUM07-J").build();

    private void apply(CtBinaryOperator<?> operator, CtExpression<?> expression)
    {
        if (!(expression instanceof CtFieldAccess<?>))
        {
            return;
        }

        CtFieldAccess<?> field = (CtFieldAccess<?>) expression;
        if (!field.getVariable().getSimpleName().equals("NaN"))
        {
            return;
        }

        String type = RulesUtils.getTypeName(expression);
        // In Java every comparison with NaN is false except !=, which is true, so != gets CWE 571
        // and the other operators CWE 570.
        int cwe = operator.getKind() == BinaryOperatorKind.NE ? 571 : 570;

        // The type is that of the field access, so `Double.NaN` gives the primitive name "double";
        // a NaN field of any other type is ignored.
        if (type.equals("double"))
        {
            doubleRule.add(operator).setCwe(cwe);
        }
        else if (type.equals("float"))
        {
            floatRule.add(operator).setCwe(cwe);
        }
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator)
    {
        if (operator.getKind() != BinaryOperatorKind.LE && operator.getKind() != BinaryOperatorKind.LT
            && operator.getKind() != BinaryOperatorKind.NE && operator.getKind() != BinaryOperatorKind.EQ
            && operator.getKind() != BinaryOperatorKind.GE && operator.getKind() != BinaryOperatorKind.GT)
        {
            return;
        }

        apply(operator, operator.getLeftHandOperand());
        apply(operator, operator.getRightHandOperand());
    }
}
