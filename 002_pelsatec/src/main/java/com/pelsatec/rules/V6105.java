/*
 * Reports for loops whose one update statement steps a variable that the one initializer neither
 * declares nor assigns. visitCtFor takes the updated variable and its direction from the update
 * and stops if the initializer targets that same name. It then finds the variable in the condition
 * through getBinaryContainsVar and containsVarName. A fixed set of condition shapes is let
 * through, chosen by comparison kind, direction and whether the start value is zero. Every other
 * loop that gets this far is reported once through pattern.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.UnaryOperatorKind;

public class V6105 extends PelsaTecRule {
  private final Pattern pattern = new PatternBuilder()
      .setMessage("Consider inspecting the loop expression. It is possible that different variables " +
          "are used inside initializer and iterator.")
      .setLevel(WarningLevel.LEVEL_2)
      .setCwe(190)
      .build();

  @Override
  public void visitCtFor(CtFor forLoop) {
    List<CtStatement> updateList = forLoop.getForUpdate();
    // Loops with no update, or with several comma-separated updates, are not analysed.
    if (updateList == null || updateList.size() != 1) return;

    CtExpression<?> updateVariable;
    UnaryOperatorKind updateKind;

    CtStatement updateStatement = updateList.get(0);

    // Each branch sets the updated expression and a direction. ++ and -- keep their own kind, and
    // compound forms such as j += 2 go through binaryToUnary. A plain assignment counts only when
    // its right side is a binary operator, so j = j - 1 gives MINUS and then POSTDEC.
    if (updateStatement instanceof CtUnaryOperator) {
      updateVariable = ((CtUnaryOperator<?>) updateStatement).getOperand();
      updateKind = ((CtUnaryOperator<?>) updateList.get(0)).getKind();
    } else if (updateStatement instanceof CtOperatorAssignment) {
      CtOperatorAssignment<?, ?> operatorAssignment = (CtOperatorAssignment<?, ?>) updateStatement;
      BinaryOperatorKind binaryKind = operatorAssignment.getKind();
      updateKind = binaryToUnary(binaryKind);
      updateVariable = operatorAssignment.getAssigned();
    } else if (updateStatement instanceof CtAssignment) {
      CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) updateStatement;
      BinaryOperatorKind binaryKind = Optional.of(assignment.getAssignment())
          .filter(CtBinaryOperator.class::isInstance)
          .map(CtBinaryOperator.class::cast)
          .map(CtBinaryOperator::getKind)
          .orElse(null);

      if (binaryKind == null)
        return;

      updateKind = binaryToUnary(binaryKind);
      updateVariable = assignment.getAssigned();
    } else {
      return;
    }

    // Only updates of a named variable are compared, and only by simple name; array elements and
    // other targets end the check.
    if (!(updateVariable instanceof CtVariableAccess)) return;

    String updateVarName = ((CtVariableAccess<?>) updateVariable).getVariable().getSimpleName();

    List<CtStatement> initList = forLoop.getForInit();
    if (initList == null || initList.size() != 1) return;
    CtStatement initStatement = initList.get(0);

    if (!(initStatement instanceof CtLocalVariable) && !(initStatement instanceof CtAssignment)) {
      return;
    }

    CtExpression<?> assignment;
    if (initStatement instanceof CtLocalVariable) {
      // An initializer that declares or assigns the updated variable itself is an ordinary loop,
      // so there is nothing to report.
      if (Objects.equals(((CtLocalVariable<?>)initStatement).getSimpleName(), updateVarName)) return;
      assignment = ((CtLocalVariable<?>) initStatement).getAssignment();
    } else {
      if (containsVarName(((CtAssignment<?, ?>) initStatement).getAssigned(), updateVarName)) return;
      assignment = ((CtAssignment<?, ?>) initStatement).getAssignment();
    }

    // An initializer that is just the updated variable, as in int i = j with j++, stays a suspect
    // even if the condition never mentions j. One that computes from it, as in int i = j + 1, ends
    // the check.
    boolean updateVarContainsInInit = false;
    if (assignment instanceof CtVariableAccess && containsVarName(assignment, updateVarName)) {
      updateVarContainsInInit = true;
    } else if (assignment instanceof CtBinaryOperator && containsVarName(assignment, updateVarName)) return;

    CtExpression<Boolean> expression = forLoop.getExpression();
    if (!(expression instanceof CtBinaryOperator)) return;

    List<CtBinaryOperator<?>> binaryOperators = getBinaryContainsVar((CtBinaryOperator<?>) expression, updateVarName);

    // If the condition lacks the variable, the loop is reported only when the initializer copies
    // it. If the condition tests it in more than one comparison, the loop is not reported.
    if (binaryOperators.isEmpty() && !updateVarContainsInInit) return;
    if (binaryOperators.size() > 1) return;

    if (binaryOperators.isEmpty()) {
      pattern.add(forLoop);
      return;
    }

    CtBinaryOperator<?> binaryExp = binaryOperators.get(0);
    BinaryOperatorKind binaryOperatorKind = binaryExp.getKind();

    // In j + 1 < n, getBinaryContainsVar returns j + 1, so the parent kind LT is used instead.
    // Under && or || the found operator keeps its own kind.
    if (binaryExp.getParent() instanceof CtBinaryOperator) {
      BinaryOperatorKind parentBinaryOperator = ((CtBinaryOperator<?>)binaryExp.getParent()).getKind();

      if (parentBinaryOperator != BinaryOperatorKind.AND && parentBinaryOperator != BinaryOperatorKind.OR) {
        binaryOperatorKind = ((CtBinaryOperator<?>)binaryExp.getParent()).getKind();
      }
    }

    boolean binaryExpIsLessOrEquals = binaryOperatorKind == BinaryOperatorKind.LE || binaryOperatorKind == BinaryOperatorKind.LT;
    boolean binaryExpIsGreatOrEquals = binaryOperatorKind == BinaryOperatorKind.GE || binaryOperatorKind == BinaryOperatorKind.GT;

    boolean updateVarContainsInLeftExp = containsVarName(binaryExp.getLeftHandOperand(), updateVarName);
    boolean updateVarContainsInRightExp = containsVarName(binaryExp.getRightHandOperand(), updateVarName);

    boolean updateVarIsInc = updateKind == UnaryOperatorKind.PREINC || updateKind == UnaryOperatorKind.POSTINC;
    boolean updateVarIsDec = updateKind == UnaryOperatorKind.PREDEC || updateKind == UnaryOperatorKind.POSTDEC;

    // Zero means a declared initializer whose value the base class resolves to integer 0.
    // Assignments and unresolved values count as non-zero.
    boolean isZeroInit = false;

    if (initStatement instanceof CtLocalVariable) {
      IntegerVirtualValue initValue = getValue(((CtLocalVariable<?>) initStatement).getAssignment()).toInteger();
      isZeroInit = initValue != null && Objects.equals(initValue.toString(), "0");
    }

    // Trace for (int i = 0; j < n; j++): zero start, LT, j on the left, increment. No shape below
    // matches, so the loop is reported. Starting i at 5 matches the second shape instead. A null
    // update kind from binaryToUnary is neither increment nor decrement and never matches.
    if ((isZeroInit && binaryExpIsGreatOrEquals && updateVarContainsInLeftExp && updateVarIsDec) // for (int i = 0; i >= ...; i--)
        || (!isZeroInit && binaryExpIsLessOrEquals && updateVarContainsInLeftExp && updateVarIsInc) // for (int i = ...; i <= ...; i++)
        || (isZeroInit && binaryExpIsLessOrEquals && updateVarContainsInRightExp && updateVarIsDec)) // for (int i = 0; ... <= i; i--)
    {
      return;
    } else if ((!isZeroInit && binaryExpIsGreatOrEquals && updateVarContainsInRightExp && updateVarIsInc)) { // for (int i = ...; ... >= i; i++)
      return;
    } else if (isZeroInit && binaryOperatorKind == BinaryOperatorKind.NE && updateVarContainsInLeftExp && updateVarIsDec) // for (int i = 0; i != ...; i--)
    {
      return;
    }

    pattern.add(forLoop);
  }

  /**
   * Recurses only through binary operators. Any other expression kind, such as a call or array
   * access, gives false without looking inside.
   */
  private boolean containsVarName(CtExpression<?> expression, String name) {
    if (expression instanceof CtVariableAccess) {
      return Objects.equals(((CtVariableAccess<?>) expression).getVariable().getSimpleName(), name);
    } else if (expression instanceof CtBinaryOperator) {
      return containsVarName(((CtBinaryOperator<?>) expression).getLeftHandOperand(), name)
          || containsVarName(((CtBinaryOperator<?>) expression).getRightHandOperand(), name);
    } else {
      return false;
    }
  }

  /**
   * Collects the lowest binary operators, those with no binary operand, that hold the named
   * variable as a direct operand. An operator with a binary operand is searched but never added
   * itself. For j < n && k > 0 and name j this gives [j < n]. For i < n - 1 and name i it gives an
   * empty list.
   */
  public List<CtBinaryOperator<?>> getBinaryContainsVar(CtBinaryOperator<?> binaryOperator, String name) {
    List<CtBinaryOperator<?>> binaryList = new ArrayList<>();

    CtExpression<?> leftExp = binaryOperator.getLeftHandOperand();

    if (leftExp instanceof CtBinaryOperator) {
      binaryList.addAll(getBinaryContainsVar((CtBinaryOperator<?>) leftExp, name));
    }

    CtExpression<?> rightExp = binaryOperator.getRightHandOperand();
    if (rightExp instanceof CtBinaryOperator) {
      binaryList.addAll(getBinaryContainsVar((CtBinaryOperator<?>) rightExp, name));
    }

    if (!(leftExp instanceof CtBinaryOperator) && !(rightExp instanceof CtBinaryOperator)
        && (containsVarName(leftExp, name) || containsVarName(rightExp, name))) {
      binaryList.add(binaryOperator);
    }

    return binaryList;
  }

  /**
   * PLUS and MUL count as increments and MINUS, DIV and MOD as decrements. Every other kind yields
   * null.
   */
  public UnaryOperatorKind binaryToUnary(BinaryOperatorKind binaryKind) {
    UnaryOperatorKind updateKind;
    switch (binaryKind) {
      case PLUS:
      case MUL:
        updateKind = UnaryOperatorKind.POSTINC;
        break;
      case MINUS:
      case DIV:
      case MOD:
        updateKind = UnaryOperatorKind.POSTDEC;
        break;
      default:
        return null;
    }
    return updateKind;
  }
}
