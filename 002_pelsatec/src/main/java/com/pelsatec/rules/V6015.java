/*
 * Flags assignments such as x =+ 1, x =- 1 or x =! y, where a unary operator sits right after '='
 * in the source text and a compound or comparison operator was probably meant. visitCtAssignment
 * takes the unary operator either as the whole right side or as the leftmost operand of a chain of
 * binary operators. It then reads the raw source line through getModule().getLine and checks the
 * character at the operator's column and the one before it. The warning carries the assigned
 * expression and the suspected operator.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Optional;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.cu.SourcePosition;

/**
 * Warning:
 * Consider inspecting the expression.
 * OR
 * Consider inspecting the expression. Probably the '%s' should be used here.
 * <p>
 * CWE-480: Use of Incorrect Operator.
  */
public class V6015 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder().setMessage("Consider inspecting the expression.")
            .setExtendedMessage("Consider inspecting the expression. Probably the '%s' should be used here.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(480).build();

    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment) {
        CtUnaryOperator<?> right;
        if (assignment.getAssignment() instanceof CtUnaryOperator<?>) {
            right = (CtUnaryOperator<?>) assignment.getAssignment();
        } else if (assignment.getAssignment() instanceof CtBinaryOperator<?>) {
            CtBinaryOperator<?> binOp = (CtBinaryOperator<?>) assignment.getAssignment();
            CtExpression<?> left = binOp.getLeftHandOperand();
            while (left instanceof CtBinaryOperator<?>) {
                left = ((CtBinaryOperator<?>) left).getLeftHandOperand();
            }
            if (!(left instanceof CtUnaryOperator<?>)) {
                return;
            }
            right = (CtUnaryOperator<?>) left;
        }
        else
        {
            return;
        }
        // Source columns are 1-based, so this is the 0-based index of the operator in the line; an
        // operator in the first column has no preceding character to test.
        int posUnary = right.getPosition().getColumn() - 1;
        if (posUnary == 0) {
            return;
        }

        SourcePosition posLine = right.getPosition();
        Optional<String> firstLine = getModule().getLine(posLine.getFile(), posLine.getLine());
        if (firstLine.isEmpty()) {
            return;
        }
        String matchLine = "+-!";
        // The operator sign (+, - or !) must be at that index with '=' directly before it, so x =
        // -1, with a space after '=', is not flagged.
        if (matchLine.indexOf(firstLine.get().charAt(posUnary)) != -1 && firstLine.get().charAt(posUnary - 1) == '=') {
            CtExpression<?> varWrite = assignment.getAssigned();
            String textOp;
            switch (right.getKind()) {
                case POS:
                    textOp = "+=";
                    break;
                case NEG:
                    // x =- x deliberately negates the variable itself, so it is not reported.
                    if (RulesUtils.equals(varWrite, right.getOperand())) {
                        return;
                    }
                    // x =-1, with no whitespace after the minus, is read as a negative literal and
                    // skipped; x =- 1 is reported. The first test keeps the index inside the line
                    // when the sign is its last character.
                    if (posUnary + 1 <= firstLine.get().length() - 1 && firstLine.get().charAt(posUnary + 1) != ' ' && firstLine.get().charAt(posUnary + 1) != '\t') {
                        return;
                    }
                    textOp = "-=";
                    break;
                case NOT:
                    // x =! x toggles a boolean on purpose and is skipped.
                    if (RulesUtils.equals(varWrite, right.getOperand())) {
                        return;
                    }
                    textOp = "!=";
                    break;
                // Unary kinds other than POS, NEG and NOT are not reported.
                default:
                    return;
            }
            rule.add(varWrite, textOp);
        }
    }
}
