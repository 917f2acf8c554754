/*
 * Flags && and || expressions in which two comparisons of the same operand against different
 * constants make one of them excessive. Two shapes are caught: an equality paired with an
 * inequality (== with !=, or equals with !equals), and two range checks that point the same way.
 * visitCtBinaryOperator starts only at the outermost binary operator of a tree. apply then walks
 * every nested binary operator and tries applyRuleEquals and then applyRuleCmp on each operand
 * pair. When a pair does not match directly, checkSubExpressions descends into operands joined by
 * the same && or || and retries the same rule. Matches are gathered in a set and reported once
 * each through the rule pattern.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Tribool;
import com.pelsatec.core.Value;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableDouble;
import org.apache.commons.lang3.mutable.MutableLong;
import org.apache.commons.lang3.mutable.MutableObject;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;

public class V6057 extends PelsaTecRule {
  /**
   * Report pattern shared by every finding of this rule, tagged with CWE 571 and the CERT MSC57-J
   * identifier.
   */
  private final Pattern rule = new PatternBuilder()
          .setMessage("Consider inspecting this expression. The expression is excessive or contains a misprint.")
          .setExtendedMessage("Consider inspecting the '%s' expression. The expression is excessive or contains a misprint.")
          .setCwe(571)
          .setSastId("CERT-MSC57-J")
          .build();

  /**
   * Classifies an operand as an equality test or an inequality test, or returns null. A binary
   * operator counts only for == and !=, so a < b gives null. x.equals(y) counts as EQ and
   * !x.equals(y) as NE, matched by the simple method name alone.
   */
  private BinaryOperatorKind getOperatorKind(CtExpression<?> expr) {
    if (expr instanceof CtBinaryOperator) {
      BinaryOperatorKind op = ((CtBinaryOperator<?>) expr).getKind();
      if (op == BinaryOperatorKind.NE || op == BinaryOperatorKind.EQ)
        return op;
    } else if (expr instanceof CtUnaryOperator) {
      CtUnaryOperator<?> ctUnaryOperator = (CtUnaryOperator<?>) expr;
      if (ctUnaryOperator.getKind() == UnaryOperatorKind.NOT)
        if (ctUnaryOperator.getOperand() instanceof CtInvocation)
          if (((CtInvocation) ctUnaryOperator.getOperand()).getExecutable().getSimpleName().equals("equals"))
            return BinaryOperatorKind.NE;
    } else if (expr instanceof CtInvocation)
      if (((CtInvocation) expr).getExecutable().getSimpleName().equals("equals"))
        return BinaryOperatorKind.EQ;
    return null;
  }

  /**
   * Picks the operand that is compared. For any binary operator this is its left operand. For
   * x.equals(y) or !x.equals(y) it is the receiver x, which can itself be null for an unqualified
   * call. It returns null for anything else, and callers then give up on the pair.
   */
  @Nullable
  private CtExpression<?> getLeftPart(CtExpression<?> lhs) {
    if (lhs instanceof CtBinaryOperator)
      return ((CtBinaryOperator<?>) lhs).getLeftHandOperand();
    else if (lhs instanceof CtUnaryOperator) {
      CtExpression<?> operand = ((CtUnaryOperator<?>) lhs).getOperand();
      if (operand instanceof CtInvocation)
        if (((CtInvocation<?>) operand).getExecutable().getSimpleName().equals("equals"))
          return ((CtInvocation<?>) operand).getTarget();
    } else if (lhs instanceof CtInvocation)
      if (((CtInvocation<?>) lhs).getExecutable().getSimpleName().equals("equals"))
        return ((CtInvocation<?>) lhs).getTarget();
    return null;
  }

  /**
   * Counterpart of getLeftPart that picks the value compared against: the right operand of a
   * binary operator, or the single argument of equals. An equals call with any other number of
   * arguments yields null.
   */
  @Nullable
  private CtExpression<?> getRightPart(CtExpression<?> rhs) {
    if (rhs instanceof CtBinaryOperator)
      return ((CtBinaryOperator<?>) rhs).getRightHandOperand();
    else if (rhs instanceof CtUnaryOperator) {
      CtExpression<?> operand = ((CtUnaryOperator<?>) rhs).getOperand();
      if (operand instanceof CtInvocation) {
        CtInvocation<?> inv = (CtInvocation<?>) operand;
        if (inv.getExecutable().getSimpleName().equals("equals"))
          if (inv.getArguments().size() == 1)
            return inv.getArguments().get(0);
      }
    } else if (rhs instanceof CtInvocation) {
      CtInvocation<?> inv = (CtInvocation<?>) rhs;
      if (inv.getExecutable().getSimpleName().equals("equals"))
        if (inv.getArguments().size() == 1)
          return inv.getArguments().get(0);
    }
    return null;
  }

  /**
   * Relational kind of an operand as seen by applyRuleCmp. InvalidCMP covers everything that is
   * not <, <=, > or >=, including == and !=.
   */
  enum CmpType {
    InvalidCMP,
    Lt,
    Le,
    Ge,
    Gt
  }

  /**
   * Lets checkSubExpressions retry either applyRuleEquals or applyRuleCmp on nested operands
   * without knowing which rule is running.
   */
  interface Method {
    boolean impl(CtExpression<?> left, CtExpression<?> right, BinaryOperatorKind op);
  }

  private CmpType getTypeCmp(CtExpression<?> expr) {
    if (expr instanceof CtBinaryOperator) {
      BinaryOperatorKind op = ((CtBinaryOperator<?>) expr).getKind();
      switch (op) {
        case LT:
          return CmpType.Lt;
        case LE:
          return CmpType.Le;
        case GT:
          return CmpType.Gt;
        case GE:
          return CmpType.Ge;
        default:
          return CmpType.InvalidCMP;
      }
    }
    return CmpType.InvalidCMP;
  }

  /**
   * Mirrors a comparison so that its operands can be swapped, for example 5 < x becomes x > 5. ==
   * and != are symmetric and map to themselves, while any non-comparison operator yields null.
   */
  @Nullable
  private BinaryOperatorKind getInverseOperator(BinaryOperatorKind op) {
    switch (op) {
      case LT:
        return BinaryOperatorKind.GT;
      case LE:
        return BinaryOperatorKind.GE;
      case GT:
        return BinaryOperatorKind.LT;
      case GE:
        return BinaryOperatorKind.LE;
      case EQ:
        return BinaryOperatorKind.EQ;
      case NE:
        return BinaryOperatorKind.NE;
      default:
        return null;
    }
  }

  /**
   * Turns a strict integer bound into an inclusive one so that only <= and >= remain to compare.
   * For example x > 5 becomes x >= 6 and x < 5 becomes x <= 4. Both arguments are changed in
   * place, and <= and >= are left as they are.
   */
  private void simplifyUnsafeIntervalCmp(MutableLong value, MutableObject<BinaryOperatorKind> op) {
    if (op.getValue() == BinaryOperatorKind.GT) {
      value.increment();
      op.setValue(BinaryOperatorKind.GE);
    } else if (op.getValue() == BinaryOperatorKind.LT) {
      value.decrement();
      op.setValue(BinaryOperatorKind.LE);
    }
  }

  /**
   * Real-valued variant of the normalisation. Instead of a step of one, a strict bound moves by
   * 1e-9, so x < 2.0 becomes x <= 2.0 - 1e-9.
   */
  private void simplifyUnsafeIntervalCmp(MutableDouble value, Mutable<BinaryOperatorKind> op) {
    final double epsilon = 1e-9;
    if (op.getValue() == BinaryOperatorKind.GT) {
      value.setValue(value.doubleValue() + epsilon);
      op.setValue(BinaryOperatorKind.GE);
    } else if (op.getValue() == BinaryOperatorKind.LT) {
      value.setValue(value.doubleValue() - epsilon);
      op.setValue(BinaryOperatorKind.LE);
    }
  }

  /**
   * Handles nested operands joined by the same && or || as the enclosing operator. Each nested
   * operand is paired with the other side and passed to method. For (a && x == 1) && x != 2 it
   * tries (a, x != 2) and then (x == 1, x != 2). Once the left side qualifies, the result of the
   * right-hand retry is returned and the right side is never examined.
   */
  private boolean checkSubExpressions(Method method, CtExpression<?> left, CtExpression<?> right, BinaryOperatorKind op) {
    if (left instanceof CtBinaryOperator) {
      CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) left;
      if (ctBinaryOperator.getKind() == BinaryOperatorKind.AND && op == BinaryOperatorKind.AND ||
              ctBinaryOperator.getKind() == BinaryOperatorKind.OR && op == BinaryOperatorKind.OR) {
        // A nested expression reported by the data flow as modifying a value is skipped, because
        // its comparisons may not see the same operand value.
        if (!RulesUtils.isModifyValue(left, getDataFlow())) {
          if (method.impl(ctBinaryOperator.getLeftHandOperand(), right, op))
            return true;
          return method.impl(ctBinaryOperator.getRightHandOperand(), right, op);
        }
      }
    }

    if (right instanceof CtBinaryOperator) {
      CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) right;
      if (ctBinaryOperator.getKind() == BinaryOperatorKind.AND && op == BinaryOperatorKind.AND ||
              ctBinaryOperator.getKind() == BinaryOperatorKind.OR && op == BinaryOperatorKind.OR) {
        if (!RulesUtils.isModifyValue(right, getDataFlow())) {
          if (method.impl(left, ctBinaryOperator.getLeftHandOperand(), op))
            return true;
          return method.impl(left, ctBinaryOperator.getRightHandOperand(), op);
        }
      }
    }
    return false;
  }

  /**
   * Reads a numeric literal as a double. Non-numeric literals such as strings or booleans give
   * NaN, which the caller treats as no constant.
   */
  private double toDouble(CtLiteral<?> literal) {
    if (literal.getValue() instanceof Number) {
      return ((Number) literal.getValue()).doubleValue();
    }
    return Double.NaN;
  }

  /**
   * After normalisation only <= and >= remain, so this is true exactly when both bounds point the
   * same way and differ. For x >= 6 && x >= 11, one bound implies the other.
   */
  private boolean isUnsafeInterval(BinaryOperatorKind leftOperation, BinaryOperatorKind rightOperation, boolean isNotEqual) {
    boolean leftLe = leftOperation == BinaryOperatorKind.LE;
    boolean leftGe = leftOperation == BinaryOperatorKind.GE;
    boolean rightLe = rightOperation == BinaryOperatorKind.LE;
    boolean rightGe = rightOperation == BinaryOperatorKind.GE;
    return leftGe == rightGe && leftLe == rightLe && isNotEqual;
  }

  /**
   * Compares two constant bounds once both comparisons have the shared operand on their left.
   * Integer operands are read through getValue as long values, so named constants count too.
   * Otherwise only numeric literals are compared as doubles. For x > 5 && x > 10 the bounds become
   * x >= 6 and x >= 11, which are flagged. x >= 5 && x > 4 normalises to two equal bounds of 5 and
   * is not flagged.
   */
  private boolean applyRuleCmpUnsafeIntervalImpl(CtExpression<?> leftRight, CtExpression<?> rightRight,
                                                 MutableObject<BinaryOperatorKind> leftOperation,
                                                 MutableObject<BinaryOperatorKind> rightOperation, boolean isInteger) {
    if (isInteger) {
      if (getValue(leftRight).toLong().isPresent()
              && getValue(rightRight).toLong().isPresent()) {
        MutableLong const1 = new MutableLong(getValue(leftRight).toLong().get());
        MutableLong const2 = new MutableLong(getValue(rightRight).toLong().get());
        simplifyUnsafeIntervalCmp(const1, leftOperation);
        simplifyUnsafeIntervalCmp(const2, rightOperation);
        return isUnsafeInterval(leftOperation.getValue(), rightOperation.getValue(), !const1.equals(const2))
                || isUnsafeInterval(rightOperation.getValue(), leftOperation.getValue(), !const2.equals(const1));
      }
    }
    // Reached for real operands, or for integer operands whose constants getValue could not
    // resolve. The operators are still unnormalised here, because the integer branch returns
    // whenever it changes them.
    if (leftRight instanceof CtLiteral && rightRight instanceof CtLiteral) {
      MutableDouble const1 = new MutableDouble(toDouble((CtLiteral<?>) leftRight));
      MutableDouble const2 = new MutableDouble(toDouble((CtLiteral<?>) rightRight));
      if (!const1.getValue().isNaN() && !const2.getValue().isNaN()) {
        simplifyUnsafeIntervalCmp(const1, leftOperation);
        simplifyUnsafeIntervalCmp(const2, rightOperation);
        return isUnsafeInterval(leftOperation.getValue(), rightOperation.getValue(), !const1.equals(const2))
                || isUnsafeInterval(rightOperation.getValue(), leftOperation.getValue(), !const2.equals(const1));
      }
    }
    return false;
  }

  /**
   * Works on two relational comparisons joined by && or ||. It finds the operand they share, moves
   * it to the left of both, and mirrors any operator whose sides were swapped.
   */
  private boolean applyRuleCmpUnsafeInterval(CtExpression<?> left, CtExpression<?> right) {
    if (left instanceof CtBinaryOperator && right instanceof CtBinaryOperator) {
      CtExpression<?> leftLeft = getLeftPart(left);
      CtExpression<?> leftRight = getRightPart(left);
      CtExpression<?> rightLeft = getLeftPart(right);
      CtExpression<?> rightRight = getRightPart(right);

      if (leftLeft == null || leftRight == null || rightLeft == null || rightRight == null)
        return false;

      // The reverse flags record which comparison had its operands swapped, so its operator is
      // mirrored below. For x < 5 && 10 < x, the right side becomes x > 10.
      boolean leftReverse = false, rightReverse = false;
      if (!RulesUtils.isModifyValue(left, getDataFlow()) && !RulesUtils.isModifyValue(right, getDataFlow())) {
        if (!RulesUtils.equals(leftLeft, rightLeft)) {
          if (RulesUtils.equals(leftLeft, rightRight)) {
            CtExpression<?> temp = rightLeft;
            rightLeft = rightRight;
            rightRight = temp;
            rightReverse = true;
          } else if (RulesUtils.equals(leftRight, rightRight)) {
            CtExpression<?> temp = leftLeft;
            leftLeft = leftRight;
            leftRight = temp;
            temp = rightLeft;
            rightLeft = rightRight;
            rightRight = temp;
            leftReverse = true;
            rightReverse = true;
          } else if (RulesUtils.equals(leftRight, rightLeft)) {
            CtExpression<?> temp = leftLeft;
            leftLeft = leftRight;
            leftRight = temp;
            leftReverse = true;
          } else
            return false;
        }
      } else
        return false;

      // Only integer or real operands are checked, because the bounds must be numeric.
      if (!(RulesUtils.isIntegerType(leftLeft) || RulesUtils.isRealType(leftLeft)))
        return false;

      BinaryOperatorKind leftOperation = ((CtBinaryOperator<?>) left).getKind();
      if (leftReverse) {
        leftOperation = getInverseOperator(leftOperation);
        if (leftOperation == null)
          return false;
      }

      BinaryOperatorKind rightOperation = ((CtBinaryOperator<?>) right).getKind();
      if (rightReverse) {
        rightOperation = getInverseOperator(rightOperation);
        if (rightOperation == null)
          return false;
      }

      // Integer arithmetic is used only when the shared operand is an integer on both sides.
      // Otherwise the literal-double path decides.
      return applyRuleCmpUnsafeIntervalImpl(leftRight, rightRight, new MutableObject<>(leftOperation),
              new MutableObject<>(rightOperation), RulesUtils.isIntegerType(leftLeft) && RulesUtils.isIntegerType(rightLeft));
    }
    return false;
  }

  /**
   * Range rule for an operand pair. It tests the pair directly when op is && or || and both sides
   * are <, <=, > or >=. Otherwise it retries on nested operands through checkSubExpressions, which
   * also returns false for any other operator.
   */
  private boolean applyRuleCmp(CtExpression<?> left, CtExpression<?> right, BinaryOperatorKind op) {
    if (left == null || right == null)
      return false;

    CmpType leftType = getTypeCmp(left);
    CmpType rightType = getTypeCmp(right);

    if ((op == BinaryOperatorKind.AND || op == BinaryOperatorKind.OR)
            && leftType != CmpType.InvalidCMP
            && rightType != CmpType.InvalidCMP) {
      return applyRuleCmpUnsafeInterval(left, right);
    }

    return checkSubExpressions(this::applyRuleCmp, left, right, op);
  }

  /**
   * Equality rule: matches one equality and one inequality of the same operand against different
   * constants. For x == 1 && x != 2, the first comparison already implies the second. For
   * s.equals("a") || !s.equals("b"), the second already covers the first.
   */
  private boolean applyRuleEquals(CtExpression<?> left, CtExpression<?> right, BinaryOperatorKind op) {
    if (op != BinaryOperatorKind.AND && op != BinaryOperatorKind.OR)
      return false;

    if (left == null || right == null)
      return false;

    boolean isLeftEq = getOperatorKind(left) == BinaryOperatorKind.EQ;
    boolean isRightEq = getOperatorKind(right) == BinaryOperatorKind.EQ;
    boolean isLeftNotEq = getOperatorKind(left) == BinaryOperatorKind.NE;
    boolean isRightNotEq = getOperatorKind(right) == BinaryOperatorKind.NE;

    // Exactly one side must be an equality and the other an inequality. Any other mix is retried
    // on nested operands instead.
    if (isLeftEq && isRightNotEq || isLeftNotEq && isRightEq) {
      Value value = getValue(right);
      // If the right comparison already has a known true or false value, this rule does not report
      // it.
      if (value.toBool() != Tribool.Indeterminate)
        return false;

      if (RulesUtils.isModifyValue(left, getDataFlow()) || RulesUtils.isModifyValue(right, getDataFlow()))
        return false;

      CtExpression<?> leftLeft = getLeftPart(left);
      CtExpression<?> leftRight = getRightPart(left);
      CtExpression<?> rightLeft = getLeftPart(right);
      CtExpression<?> rightRight = getRightPart(right);

      if (leftLeft == null || leftRight == null || rightLeft == null || rightRight == null)
        return false;

      // Integer constants are moved to the right, so 1 == x is handled like x == 1.
      if (getValue(leftLeft).toLong().isPresent()) {
        CtExpression<?> temp = leftLeft;
        leftLeft = leftRight;
        leftRight = temp;
      }

      if (getValue(rightLeft).toLong().isPresent()) {
        CtExpression<?> temp = rightLeft;
        rightLeft = rightRight;
        rightRight = temp;
      }

      // Flags the pair when both constants are resolved integers that differ and the compared
      // operands match. Equal constants, as in x == 1 && x != 1, are not reported here.
      if (getValue(leftRight).toLong().isPresent() &&
              getValue(rightRight).toLong().isPresent() &&
              !Objects.equals(getValue(leftRight).toLong().get(), getValue(rightRight).toLong().get()) &&
              RulesUtils.equals(leftLeft, rightLeft)) {
        return true;
      }

      // The same alignment is repeated for operands whose value is a single known string, moving
      // the string to the right.
      if (getValue(leftLeft).getVirtualValue().getSingletonString().isPresent()) {
        CtExpression<?> temp = leftLeft;
        leftLeft = leftRight;
        leftRight = temp;
      }

      if (getValue(rightLeft).getVirtualValue().getSingletonString().isPresent()) {
        CtExpression<?> temp = rightLeft;
        rightLeft = rightRight;
        rightRight = temp;
      }

      if (getValue(leftRight).getVirtualValue().getSingletonString().isPresent() &&
              getValue(rightRight).getVirtualValue().getSingletonString().isPresent()) {
        // The string constants are compared by their values.
        if (!Objects.equals(getValue(leftRight).getVirtualValue().getSingletonString().get(),
                getValue(rightRight).getVirtualValue().getSingletonString().get()))
          return RulesUtils.equals(leftLeft, rightLeft);
      }
    } else
      return checkSubExpressions(this::applyRuleEquals, left, right, op);
    return false;
  }

  /**
   * Tests this operator's operand pair with both rules, then recurses into every nested binary
   * operator on either side. Each match is added to errors, and the set keeps an operator from
   * being recorded twice.
   */
  private boolean apply(CtBinaryOperator<?> binOperator, Set<CtBinaryOperator<?>> errors) {
    if (applyRuleEquals(binOperator.getLeftHandOperand(), binOperator.getRightHandOperand(), binOperator.getKind()) ||
            applyRuleCmp(binOperator.getLeftHandOperand(), binOperator.getRightHandOperand(), binOperator.getKind())) {
      errors.add(binOperator);
    }
    if (binOperator.getLeftHandOperand() instanceof CtBinaryOperator) {
      if (apply((CtBinaryOperator<?>) binOperator.getLeftHandOperand(), errors))
        return true;
    }
    if (binOperator.getRightHandOperand() instanceof CtBinaryOperator) {
      return apply((CtBinaryOperator<?>) binOperator.getRightHandOperand(), errors);
    }
    return false;
  }

  /**
   * Entry point for each binary operator visited in the tree.
   */
  public <T> void visitCtBinaryOperator(CtBinaryOperator<T> expression) {
    // Nested binary operators are skipped, because apply already reaches them from the outermost
    // one and would otherwise examine them again.
    if (expression.getParent() instanceof CtBinaryOperator)
      return;

    if (expression.getLeftHandOperand() == null || expression.getRightHandOperand() == null)
      return;

    // Findings are collected first and then reported, so each operator is added to the rule only
    // once even if both rules match it.
    Set<CtBinaryOperator<?>> errors = new HashSet<>();
    apply(expression, errors);
    for (CtBinaryOperator<?> binOperator : errors) {
      rule.add(binOperator, binOperator);
    }
  }
}
