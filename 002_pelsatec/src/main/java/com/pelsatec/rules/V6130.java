package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtLiteral;

/**
 * <p> The V6130 diagnostic is a detector of overflows in arithmetic expressions.
 * The value range of the operands is tracked during the expression calculation, and a warning
 * is reported when the computed value of an arithmetic expression overflows.
 */
public class V6130 extends PelsaTecRule {

  /**
   * All three patterns come from this one builder and share its level, CWE and ids.
   */
  PatternBuilder builder = new PatternBuilder().setLevel(WarningLevel.LEVEL_2).setCwe(190)
      .setSastId("CERT-NUM00-J").setSecId("SEC-OVERFLOW-OR-INT-UINT");
  private final Pattern rule =
      builder
          .setMessage(
              "Integer overflow in the arithmetic expression '%s'. " +
                      "Left operand is '%s', right operand is '%s'.")
          .build();

  private final Pattern rulePossible =
      builder
          .setMessage(
              "Possible integer overflow in the arithmetic expression '%s'. " +
                  "Left operand is '%s', right operand is '%s'.")
          .build();

  private final Pattern ruleShort =
      builder
          .setMessage(
              "Integer overflow in the arithmetic expression '%s'.")
          .build();

  /**
   * Checks an arithmetic binary operator for an integer overflow.
   *
   * @param operator binary operator to check statement
   * @param <T>      type parameter
   */
  public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
    // Any method named hashCode is skipped entirely, whatever its parameters.
    if (getCurrentMethod() != null && getCurrentMethod().getSimpleName().equals("hashCode")) {
      return;
    } else if (operator.getKind() == BinaryOperatorKind.PLUS ||
        operator.getKind() == BinaryOperatorKind.MINUS ||
        operator.getKind() == BinaryOperatorKind.MUL ||
        operator.getKind() == BinaryOperatorKind.DIV ||
        operator.getKind() == BinaryOperatorKind.MOD
    ) {
      // Only the five arithmetic kinds are checked; shifts and bitwise operators never reach here.
      IntegerVirtualValue virtualValue = getValue(operator).toInteger();
      //virtualValue can be null because getValue returns abstract class Value, which may be the cause of the error.
      if (virtualValue != null && virtualValue.isOverflow()) {
        // Two literal operands use the short message; an interval result is reported as possible,
        // a precise one as certain.
        if (operator.getLeftHandOperand() instanceof CtLiteral &&
            operator.getRightHandOperand() instanceof  CtLiteral) {
          ruleShort.add(operator, operator);
        } else if (virtualValue.isInterval()) {
          rulePossible.add(operator, operator,
                  getValue(operator.getLeftHandOperand()), getValue(operator.getRightHandOperand()));
        } else {
          rule.add(operator, operator,
              getValue(operator.getLeftHandOperand()), getValue(operator.getRightHandOperand()));
        }
      }
    }
  }

}
