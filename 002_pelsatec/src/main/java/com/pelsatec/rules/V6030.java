/*
 * Warns when a non-short-circuit `|` or `&` has a method call as its right operand that passes
 * isBooleanOrBoxed, because that call then runs whatever the left operand is. The message names
 * the call and the operator, and suggests `||` or `&&`.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;

public class V6030 extends PelsaTecRule {

  private final Pattern rule = new PatternBuilder()
    .setMessage("The '%s' method located to the right of the operator '%s' will be called regardless of "
      + "the value of the left operand. Perhaps, it is better to use '%s'.")
    .setExtendedMessage("The method located to the right of the '%2$s' operator will be called regardless of "
      + "the value of the left operand. Perhaps, it is better to use '%3$s'.")
    .setLevel(WarningLevel.LEVEL_2)
    .setCwe(691)
    .build();

  @Override
  public <T> void visitCtBinaryOperator(final CtBinaryOperator<T> operator) {
    BinaryOperatorKind kind = operator.getKind();
    // Every other operator, including `||` and `&&`, returns here.
    if (kind != BinaryOperatorKind.BITOR && kind != BinaryOperatorKind.BITAND) {
      return;
    }

    CtExpression<?> rhs = operator.getRightHandOperand();
    // Only the right operand is examined; a call on the left side is not reported.
    if (rhs instanceof CtInvocation) {
      CtInvocation<?> invocation = (CtInvocation<?>) rhs;
      if (!RulesUtils.isBooleanOrBoxed(invocation)) {
        return;
      }

      String op = (kind == BinaryOperatorKind.BITOR) ? "|" : "&";
      String repl = (kind == BinaryOperatorKind.BITOR) ? "||" : "&&";
      rule.add(rhs, rhs, op, repl);
    }
  }

}
