/*
 * Reports casts to a narrower primitive type whose input value is known exactly and falls outside
 * that type's range. Each visit hook for the covered expression kinds hands its node to
 * visitExpression. That method asks the data flow for each value paired with its cast target type
 * name, looks the name up in RANGE_BY_TYPENAME and reports at most once per expression. Byte casts
 * whose variable later feeds the left side of a shift are skipped, as are calls that look like
 * random-number calls. The warning wording depends on whether the node is a field read, a variable
 * read or anything else.
 */
package com.pelsatec.rules;

import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.Value;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6131 extends PelsaTecRule {
  /**
   * Only these binary kinds are checked in visitCtBinaryOperator; comparisons, logical and bitwise
   * operators return early.
   */
  private static final Set<BinaryOperatorKind> ARITHMETIC_BINARY_OPERATOR_KINDS =
    EnumSet.of(BinaryOperatorKind.PLUS, BinaryOperatorKind.MINUS, BinaryOperatorKind.MUL,
      BinaryOperatorKind.DIV, BinaryOperatorKind.MOD);

  private static final Set<BinaryOperatorKind> BIT_SHIFT_BINARY_OPERATOR_KINDS =
    EnumSet.of(BinaryOperatorKind.SL, BinaryOperatorKind.SR, BinaryOperatorKind.USR);

  /**
   * Keys are primitive names as Class.getName returns them, such as "int", so they must match the
   * type name strings the data flow pairs with each value; any other name, including "float", is
   * not looked up and is skipped.
   */
  private static final Map<String, IntegerVirtualValue> RANGE_BY_TYPENAME = Map.of(
    byte.class.getName(), IntegerVirtualValue.fromMinMax(-128L, 255L),
    short.class.getName(), IntegerVirtualValue.fromMinMax(-32768L, 32767L),
    char.class.getName(), IntegerVirtualValue.fromMinMax(0L, 65535L),
    int.class.getName(), IntegerVirtualValue.fromMinMax(-2147483648L, 2147483647L),
    long.class.getName(), IntegerVirtualValue.fromMinMax(Long.MIN_VALUE, Long.MAX_VALUE)
  );

  private final Pattern ruleExpression =
    defaultPatternBuilder()
      .setMessage("Casting a result of the expression to a type with a smaller range will result in an overflow.")
      .setExtendedMessage(
        "Casting a result of the expression '%s' to a type with a smaller range will result in an overflow.")
      .build();

  private final Pattern ruleVariable =
    defaultPatternBuilder()
      .setMessage("Casting the variable to a type with a smaller range will result in an overflow.")
      .setExtendedMessage(
        "Casting the '%s' variable to a type with a smaller range will result in an overflow.")
      .build();

  private final Pattern ruleField =
    defaultPatternBuilder()
      .setMessage("Casting the field to a type with a smaller range will result in an overflow.")
      .setExtendedMessage("Casting the '%s' field to a type with a smaller range will result in an overflow.")
      .build();

  /**
   * A fresh builder per pattern, so setting one pattern's message never changes the other two.
   */
  private PatternBuilder defaultPatternBuilder() {
    return new PatternBuilder()
      .setCwe(190)
      .setSecId("SEC-OVERFLOW-OR-INT-UINT")
      .setSastId("CERT-NUM00-J")
      .setLevel(WarningLevel.LEVEL_2);
  }

  @Override
  public <T> void visitCtBinaryOperator(@NotNull CtBinaryOperator<T> operator) {
    if (!ARITHMETIC_BINARY_OPERATOR_KINDS.contains(operator.getKind())) {
      return;
    }
    visitExpression(operator);
  }

  @Override
  public <T, E extends CtExpression<?>> void visitCtExecutableReferenceExpression(
    @NotNull CtExecutableReferenceExpression<T, E> expression
  ) {
    visitExpression(expression);
  }

  @Override
  public <T> void visitCtConditional(@NotNull CtConditional<T> conditional) {
    visitExpression(conditional);
  }

  @Override
  public <T> void visitCtVariableRead(@NotNull CtVariableRead<T> variableRead) {
    visitExpression(variableRead);
  }

  @Override
  public <T> void visitCtVariableWrite(@NotNull CtVariableWrite<T> variableWrite) {
    visitExpression(variableWrite);
  }

  @Override
  public <T> void visitCtFieldRead(@NotNull CtFieldRead<T> fieldRead) {
    visitExpression(fieldRead);
  }

  @Override
  public <T> void visitCtFieldWrite(@NotNull CtFieldWrite<T> fieldWrite) {
    visitExpression(fieldWrite);
  }

  @Override
  public <T> void visitCtArrayRead(@NotNull CtArrayRead<T> arrayRead) {
    visitExpression(arrayRead);
  }

  @Override
  public <T> void visitCtArrayWrite(@NotNull CtArrayWrite<T> arrayWrite) {
    visitExpression(arrayWrite);
  }

  @Override
  public <T> void visitCtUnaryOperator(@NotNull CtUnaryOperator<T> operator) {
    visitExpression(operator);
  }

  @Override
  public <T, A extends T> void visitCtOperatorAssignment(@NotNull CtOperatorAssignment<T, A> assignment) {
    visitExpression(assignment);
  }

  @Override
  public <T> void visitCtInvocation(@NotNull CtInvocation<T> invocation) {
    visitExpression(invocation);
  }

  /**
   * Shared check for every visited expression kind.
   */
  private void visitExpression(@NotNull CtExpression<?> expression) {
    if (isInsideTestSources(expression)) {
      return;
    }
    // Must run before the range check, or a byte-cast value meant only for later shifts would be
    // reported.
    if (isBitShiftWritePart(expression)) {
      return;
    }

    Pattern rule = ruleFor(expression);

    // Each pair holds a cast target type name and the value the expression has before that cast is
    // applied.
    List<Pair<String, Value>> valuesWithTargetTypes = getDataFlow().getValuesWithTargetTypesBeforeCasts(expression);
    for (Pair<String, Value> valueWithTargetType : valuesWithTargetTypes) {
      String typename = valueWithTargetType.getKey();
      Value value = valueWithTargetType.getValue();
      IntegerVirtualValue typeRange = RANGE_BY_TYPENAME.get(typename);
      if (typeRange == null) {
        continue;
      }

      // Only a precise value is compared, so an inexact range never triggers a warning here; a
      // value outside the range, such as 300 for short's range of -32768..32767, fails
      // isInInterval and is reported.
      IntegerVirtualValue virtualValue = value.toInteger();
      //virtualValue can be null because getValue returns abstract class Value, which may be the cause of the error.
      if (virtualValue != null
        && virtualValue.isPrecise()
        && !(expression instanceof CtInvocation
        && isRandomInvocation((CtInvocation<?>) expression))
        && !virtualValue.isInInterval(typeRange.min(), typeRange.max())) {
        // The reported text uses a copy of the expression with its casts removed, so the message
        // names the operand rather than the cast.
        rule.add(
          expression,
          withoutTypeCasts(expression)
        );
        // Stops after the first out-of-range target type, giving one warning per expression.
        break;
      }
    }
  }

  /**
   * Field reads are tested first because in Spoon a CtFieldRead is also a CtVariableRead; swapping
   * the checks would give fields the variable message.
   */
  private @NotNull Pattern ruleFor(@NotNull CtExpression<?> expression) {
    if (expression instanceof CtFieldRead) {
      return ruleField;
    }
    if (expression instanceof CtVariableRead<?>) {
      return ruleVariable;
    }
    return ruleExpression;
  }

  @NotNull
  private static CtExpression<?> withoutTypeCasts(@NotNull CtExpression<?> expression) {
    // The clone is edited so the casts on the real model element stay untouched for later
    // analysis.
    CtExpression<?> clone = expression.clone();
    clone.setTypeCasts(List.of());
    return clone;
  }

  /**
   * Check if the expression is writing a result to a variable for future bit shifts.
   *
   * <p>For example:
   *
   * <pre>
   * {@code byte b = (byte) 2047;}
   * {@code int i = b << 2;}
   * </pre>
   *
   * The variables value is 2047 which does not fit into a byte type but in this case there is no
   * possible overflow since the variable is used in one or several bit shifts.
   *
   * @param expression expression to analyze
   * @return true if the expression is a write part of a variable for bit shifts, otherwise false
   */
  private boolean isBitShiftWritePart(@NotNull CtExpression<?> expression) {
    List<CtTypeReference<?>> casts = expression.getTypeCasts();
    // Applies only when there is exactly one cast and it is to byte, as in (byte) 2047.
    if (casts.size() != 1 || !"byte".equals(casts.get(0).toString())) {
      return false;
    }
    // For (byte)(x + 1) this finds x; for (byte)(x + y) it finds nothing and the expression is not
    // exempted.
    Optional<CtVariableAccess<?>> optionalVariableReference = findSingleVariableReferenceOrNothing(
      expression);
    if (optionalVariableReference.isEmpty()) {
      return false;
    }
    CtVariableAccess<?> expressionVariable = optionalVariableReference.get();
    DataFlow dataFlow = getJavaDataFlow();
    if (dataFlow == null) {
      return false;
    }
    CtStatement statement = expression.getParent(CtStatement.class);
    if (statement == null) {
      return false;
    }
    // Collects every binary operator nested in the statements of the variable's usage chain from
    // the data flow, starting at the enclosing statement.
    List<CtBinaryOperator<?>> binaryOperators =
      listBinaryOperatorsChildren(dataFlow.getVariableUsageChainWithElement(expressionVariable, statement));
    for (CtBinaryOperator<?> binaryOperator : binaryOperators) {
      if (!BIT_SHIFT_BINARY_OPERATOR_KINDS.contains(binaryOperator.getKind())) {
        continue;
      }
      CtExpression<?> leftHandOperand = binaryOperator.getLeftHandOperand();
      // Only the shifted operand counts; in i << b, b is the shift distance and does not exempt
      // the write to b.
      if (!(leftHandOperand instanceof CtVariableRead<?> variableRead)) {
        continue;
      }
      CtVariableReference<?> operatorVariable = variableRead.getVariable();
      // Compares variable references, so a shift of a different variable with the same value does
      // not match.
      if (operatorVariable.equals(expressionVariable.getVariable())) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  private static List<CtBinaryOperator<?>> listBinaryOperatorsChildren(
    @NotNull Collection<CtElement> elements
  ) {
    List<CtBinaryOperator<?>> result = new ArrayList<>();
    for (CtElement element : elements) {
      // filterChildren also checks each element itself, so a chain element that is itself a binary
      // operator is included.
      element.filterChildren(new TypeFilter<>(CtBinaryOperator.class))
        .forEach((CtBinaryOperator<?> b) -> result.add(b));
    }
    return result;
  }

  @NotNull
  private static Optional<CtVariableAccess<?>> findSingleVariableReferenceOrNothing(
    @NotNull CtElement element
  ) {
    // The expression itself is the access when it reads or writes a variable directly.
    if (element instanceof CtVariableAccess<?>) {
      return Optional.of((CtVariableAccess<?>) element);
    }

    // Only direct children are examined, so an access nested deeper, as in (x + 1) * 2, is not
    // found.
    Iterator<CtVariableAccess<?>> iterator =
      element.getDirectChildren().stream()
        .filter(CtVariableAccess.class::isInstance)
        .<CtVariableAccess<?>>map(CtVariableAccess.class::cast)
        .iterator();

    if (!iterator.hasNext()) {
      return Optional.empty();
    }

    CtVariableAccess<?> candidate = iterator.next();
    // A second direct access makes the result empty, so only an expression with exactly one direct
    // variable access qualifies.
    return iterator.hasNext()
      ? Optional.empty()
      : Optional.of(candidate);
  }

  /**
   * Returns true when either the target's qualified type name or the called method's simple name
   * contains "random" in any letter case; for example, a call on a java.util.Random target matches
   * through the type name.
   */
  private static boolean isRandomInvocation(CtInvocation<?> invocation) {
    boolean flag = false;

    //Invocation must be from a random object
    if (invocation.getTarget() != null && invocation.getTarget().getType() != null) {
      // The name is lowercased first, so both Random and SecureRandom targets match.
      flag = invocation.getTarget().getType().getQualifiedName().toLowerCase().contains("random");
    }

    //Method must contain the name of the random, for example randomNextInt
    if (invocation.getExecutable() != null) {
      flag = flag || invocation.getExecutable().getSimpleName().toLowerCase().contains("random");
    }

    return flag;
  }
}
