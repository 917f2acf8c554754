/*
 * Flags compound assignments whose right side contains the assigned expression again, such as `x
 * += y + x`. visitCtOperatorAssignment skips bitwise and shift kinds and then runs a Visitor over
 * the right-hand operand. The Visitor passes only through binary operators of the same or inverse
 * arithmetic kind, and it stops at the first variable, array or field access that equals the
 * target with casts ignored. A match nested inside the right side is reported at the pattern's
 * level. A match that is the whole right side is reported one level lower, except for `*=`, which
 * is not reported.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.visitor.EarlyTerminatingScanner;

public class V6028 extends PelsaTecRule {

  private final Pattern rule = new PatternBuilder()
    .setMessage("Identical expression to the left and to the right of compound assignment.")
    .setExtendedMessage("Identical expression '%s' to the left and to the right of compound assignment.")
    .build();

  /**
   * Searches the right-hand side for an access equal to the assigned expression; the first hit
   * becomes the scanner result.
   */
  private static class Visitor extends EarlyTerminatingScanner<CtExpression<?>> {

    private final CtExpression<?> needle;
    private final BinaryOperatorKind kind;

    Visitor(@NotNull final CtOperatorAssignment<?, ?> assignment) {
      this.needle = assignment.getAssigned();
      this.kind = assignment.getKind();
    }

    /**
     * terminate() stops the whole scan, so only the first matching access is kept and reported.
     */
    private void check(final CtExpression<?> exp) {
      if (RulesUtils.equals(needle, exp, Equality.IGNORE_CASTS)) {
        setResult(exp);
        terminate();
      }
    }

    @Override
    public <T> void visitCtBinaryOperator(final CtBinaryOperator<T> operator) {
      // For `a -= b + a` the PLUS node is entered and `a` is found, but for `a += b * a` the MUL
      // node is skipped and nothing is reported; node kinds not overridden here are still scanned
      // by the default scanner.
      if (operator.getKind() == kind
          || (operator.getKind() == BinaryOperatorKind.PLUS && kind == BinaryOperatorKind.MINUS)
          || (operator.getKind() == BinaryOperatorKind.MINUS && kind == BinaryOperatorKind.PLUS)
          || (operator.getKind() == BinaryOperatorKind.MUL && kind == BinaryOperatorKind.DIV)
          || (operator.getKind() == BinaryOperatorKind.DIV && kind == BinaryOperatorKind.MUL)) {
        super.visitCtBinaryOperator(operator);
      }
    }

    @Override
    public <T> void visitCtVariableRead(final CtVariableRead<T> variableRead) {
      // Each access is checked before its children are scanned, so for `a[i] += a[i]` the whole
      // array access matches before its index.
      check(variableRead);
      super.visitCtVariableRead(variableRead);
    }

    @Override
    public <T> void visitCtVariableWrite(final CtVariableWrite<T> variableWrite) {
      check(variableWrite);
      super.visitCtVariableWrite(variableWrite);
    }

    @Override
    public <T> void visitCtArrayRead(final CtArrayRead<T> arrayRead) {
      check(arrayRead);
      super.visitCtArrayRead(arrayRead);
    }

    @Override
    public <T> void visitCtArrayWrite(final CtArrayWrite<T> arrayWrite) {
      check(arrayWrite);
      super.visitCtArrayWrite(arrayWrite);
    }

    @Override
    public <T> void visitCtFieldRead(final CtFieldRead<T> fieldRead) {
      check(fieldRead);
      super.visitCtFieldRead(fieldRead);
    }

    @Override
    public <T> void visitCtFieldWrite(final CtFieldWrite<T> fieldWrite) {
      check(fieldWrite);
      super.visitCtFieldWrite(fieldWrite);
    }

    // Calls and object or array creations are not descended into
    @Override
    public <T> void visitCtInvocation(final CtInvocation<T> invocation) {
    }

    public <T> void visitCtNewArray(final CtNewArray<T> newArray) {
    }

    @Override
    public <T> void visitCtNewClass(final CtNewClass<T> newClass) {
    }

  }

  @Override
  public <T, A extends T> void visitCtOperatorAssignment(final CtOperatorAssignment<T, A> assignment) {

    // These kinds return at once, so `x |= x` or `x <<= x` never yields a warning.
    switch (assignment.getKind()) {
      case BITOR:
      case BITAND:
      case BITXOR:
      case SL:
      case SR:
      case USR:
        return;
    }

    Visitor visitor = new Visitor(assignment);
    // Only the right operand is scanned; the left one is already held as the needle.
    visitor.scan(assignment.getAssignment());
    if (visitor.getResult() == null) {
      return;
    }

    WarningLevel level = rule.getLevel();
    // Reference identity means the match is the entire right side, as in `x += x`; `x *= x` is
    // dropped, and `x -= x` or `x /= x` is reported one level lower.
    if (visitor.getResult() == assignment.getAssignment()) {
      if (assignment.getKind() == BinaryOperatorKind.MUL) {
        return;
      }
      level = level.decrease();
    }

    rule.add(visitor.getResult(), visitor.getResult()).setLevel(level);
  }

}
