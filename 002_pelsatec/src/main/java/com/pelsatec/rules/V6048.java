package com.pelsatec.rules;

import com.pelsatec.Lazy;
import com.pelsatec.core.OptionalInt;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;

/**
 * <p>
 * This expression can be simplified. One of the operands in the operation equals %2$s.
 * <p>
 * <p>This rule looks for expressions that can be simplified by removing one of the operands,
 * since it equals 0 or 1, depending on the mathematical operation.</p>
 * <p>
 * patterns:
 * <ul>
 * <li><code>a + 0, a - 0, 0 + a</code></li>
 * <li><code>a * 1, a * 0, 1 * a, 0 * a</code></li>
 * <li><code>a / 1, 0 / a</code></li>
 * <li><code>a % 1, 0 % a</code></li>
 * <li><code>a &amp; 0, 0 &amp; a, a | 0</code></li>
 * <li><code>a &gt;&gt; 0, a &lt;&lt; 0, a &gt;&gt;&gt; 0</code></li>
 * </ul>
 */

public class V6048 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("This expression can be simplified. One of the operands in the operation equals %2$s.")
            .setExtendedMessage("This expression can be simplified. Operand '%s' in the operation equals %s.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(480)
            .build();

    private static class Operand {
        public final BinaryOperatorKind operator;
        public final int value;

        public Operand(BinaryOperatorKind k, int v) {
            operator = k;
            value = v;
        }
    }
    /**
     * Each entry pairs an operator with an operand value that makes the operation removable. Both
     * operands are tested against every entry whose kind matches. MUL has two entries, so 1 * 0
     * can be reported twice: once for the 1 on the left and once for the 0 on the right.
     */
    private static final Operand[] OPERANDS = {
            new Operand(BinaryOperatorKind.PLUS, 0),
            new Operand(BinaryOperatorKind.MINUS, 0),
            new Operand(BinaryOperatorKind.MUL, 1),
            new Operand(BinaryOperatorKind.MUL, 0),
            new Operand(BinaryOperatorKind.DIV, 1),
            new Operand(BinaryOperatorKind.DIV, 0),
            new Operand(BinaryOperatorKind.MOD, 1),
            new Operand(BinaryOperatorKind.MOD, 0),
            new Operand(BinaryOperatorKind.BITAND, 0),
            new Operand(BinaryOperatorKind.BITOR, 0),
            new Operand(BinaryOperatorKind.SL, 0),
            new Operand(BinaryOperatorKind.SR, 0),
            new Operand(BinaryOperatorKind.USR, 0)
    };

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        // The constant evaluation is deferred, so operands are evaluated only when the operator
        // kind appears in the table.
        Lazy<OptionalInt> lhs = Lazy.of(() -> getValue(operator.getLeftHandOperand()).toInt());
        Lazy<OptionalInt> rhs = Lazy.of(() -> getValue(operator.getRightHandOperand()).toInt());
        for (Operand operand : OPERANDS) {
            if (operand.operator == operator.getKind()) {
                CtExpression<?> expression;
                // The left operand is checked first, so in 0 + 0 only the left operand is reported
                // for the PLUS entry.
                if (lhs.get().isPresent() && lhs.get().get() == operand.value
                        && !(operand.value == 1 && (operand.operator == BinaryOperatorKind.DIV
                        || operand.operator == BinaryOperatorKind.MOD))) {
                    expression = operator.getLeftHandOperand();
                } else if (rhs.get().isPresent() && rhs.get().get() == operand.value) {
                    expression = operator.getRightHandOperand();
                } else {
                    continue;
                }
                // If either operand is not primitive, the whole visit ends, not just this entry.
                if (!RulesUtils.isPrimitive(operator.getLeftHandOperand()) ||
                        !RulesUtils.isPrimitive(operator.getRightHandOperand())) {
                    return;
                }
                // Division and remainder are only reported for integer operands.
                if (operator.getKind() == BinaryOperatorKind.DIV || operator.getKind() == BinaryOperatorKind.MOD) {
                    // A zero divisor is not a simplification, so a / 0 and a % 0 are never
                    // reported. The left-side 0 in 0 / a still is.
                    if (expression == operator.getRightHandOperand() && operand.value == 0) {
                        return;
                    }
                    //In case one of the operands is a real number we shall not report V6048
                    if (RulesUtils.isRealType(operator.getLeftHandOperand()) ||
                            RulesUtils.isRealType(operator.getRightHandOperand())) {
                        return;
                    }
                }
                //We shall not report V6048 when the operand is a constant expression.
                if (isConstantExpression(expression)) {
                    return;
                }
                //We shall not report V6048 in the case of: a = a + 0;
                CtStatement parent = expression.getParent(CtStatement.class);
                if (parent instanceof CtAssignment && ((CtAssignment) parent).getAssigned() instanceof CtVariableWrite
                        && isTheSameVariables((CtVariableWrite) ((CtAssignment) parent).getAssigned(), expression)) {
                    return;
                }
                // The operand value fills the %2$s placeholder, so the message reads "equals 0" or
                // "equals 1".
                rule.add(operator, expression, operand.value);


            }
        }
    }

    /**
     * Returns true if any variable read in the expression, found by descending only through binary
     * operators, equals the assigned variable. Any other node kind yields false.
     */
    private boolean isTheSameVariables(CtVariableWrite<?> assigned, CtExpression<?> expression) {
        if (expression instanceof CtVariableRead) {
            return RulesUtils.equals(assigned, expression);
        }
        if (expression instanceof CtBinaryOperator) {
            CtBinaryOperator<?> binExpression = (CtBinaryOperator<?>) expression;
            CtExpression<?> rhs = binExpression.getRightHandOperand();
            CtExpression<?> lhs = binExpression.getLeftHandOperand();
            return isTheSameVariables(assigned, rhs) || isTheSameVariables(assigned, lhs);
        }
        return false;
    }
}
