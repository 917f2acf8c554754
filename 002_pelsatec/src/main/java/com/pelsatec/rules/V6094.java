/*
 * Flags integer division whose result flows into a float or double context, where the fractional
 * part is silently lost. visitCtBinaryOperator keeps only / with integer or boxed-integer
 * operands. It then uses getRequiredParent to climb to the nearest context that fixes a target
 * type: a comparison, a call argument, a variable initializer, a return, an expression lambda or
 * an assignment. Array index and new-array contexts end without a warning. Each context branch
 * derives its target type, using getLambdaReturnType for lambdas, and reports through addWarning
 * when isRealType accepts it.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtReturn;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.CtTypeParameter;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;

/** The rule implements diagnostic rule V6094. */
public class V6094 extends PelsaTecRule {

  /**
   * The first %s receives the division's own type and the second receives the floating-point
   * target type.
   */
  private final Pattern rule =
      new PatternBuilder()
          .setMessage(
              "The expression was implicitly cast from '%s' type to '%s' type. "
                  + "Consider utilizing an explicit type cast to avoid the loss of a fractional part. "
                  + "An example: double A = (double)(X) / Y;.")
          .setLevel(WarningLevel.LEVEL_1)
          .setCwe(682)
          .build();

  @Override
  public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
    if (operator.getKind() != BinaryOperatorKind.DIV) {
      return;
    }

    final CtExpression<?> leftOperand = operator.getLeftHandOperand();
    final CtExpression<?> rightOperand = operator.getRightHandOperand();

    // A division such as 7 / 2.0 already computes in floating point, so nothing is lost and it is
    // skipped.
    if (isNonInteger(leftOperand) || isNonInteger(rightOperand)) {
      return;
    }

    // Arithmetic parents are passed through. In double d = a / b + 1;, the + is skipped and the
    // local variable becomes the context. A null result matches no branch below, so nothing is
    // reported.
    final CtElement parent = getRequiredParent(operator);

    // An index or dimension needs an integer anyway, so an integer quotient there loses nothing
    // that matters.
    if (parent instanceof CtArrayAccess || parent instanceof CtNewArray) {
      return;
    }

    if (parent instanceof CtBinaryOperator) {
      final CtBinaryOperator<?> binaryOperator = (CtBinaryOperator<?>) parent;
      final CtExpression<?> leftHandOperand = binaryOperator.getLeftHandOperand();
      final CtExpression<?> rightHandOperand = binaryOperator.getRightHandOperand();

      String toType = "";

      // The real-typed operand of the comparison sets the target, with the left operand preferred.
      // For int a, b in a / b < 0.5, the right operand 0.5 gives double.
      if (isRealType(leftHandOperand)) {
        toType = RulesUtils.getTypeName(leftHandOperand);
      } else if (isRealType(rightHandOperand)) {
        toType = RulesUtils.getTypeName(rightHandOperand);
      } else {
        return;
      }

      // The side of the comparison that contains this division, found by identity, becomes the
      // anchor of the warning.
      CtExpression<?> expressionWithDivOperator = leftHandOperand;
      if (leftHandOperand.getElements(e -> e == operator).isEmpty()) {
        expressionWithDivOperator = rightHandOperand;
      }

      if (!toType.isEmpty()) {
        addWarning(operator, expressionWithDivOperator, toType);
      }
    } else if (parent instanceof CtInvocation) {
      final CtInvocation<?> invocation = (CtInvocation<?>) parent;
      final List<CtExpression<?>> arguments = invocation.getArguments();

      // This finds the first argument that contains the operator by identity. For Math.floor(a /
      // b) the index is 0.
      final int divOperatorIndex =
          IntStream.range(0, arguments.size())
              .filter(i -> !arguments.get(i).getElements(e -> e == operator).isEmpty())
              .findFirst()
              .orElse(-1);
      if (divOperatorIndex == -1) {
        return;
      }

      // When the callee is not in the analysed source, this falls back to
      // getExecutableDeclaration. If both lookups return null, the method gives up.
      CtExecutable<?> methodDeclaration = invocation.getExecutable().getDeclaration();

      if (methodDeclaration == null) {
        methodDeclaration = invocation.getExecutable().getExecutableDeclaration();
        if (methodDeclaration == null) {
          return;
        }
      }

      final List<CtParameter<?>> methodParameters = methodDeclaration.getParameters();
      if (methodParameters.isEmpty()) {
        return;
      }

      final CtTypeReference<?> methodParameterType;
      // Arguments at or past the last parameter of a varargs method take its component type.
      if (divOperatorIndex >= methodParameters.size() - 1
          && methodParameters.get(methodParameters.size() - 1).isVarArgs()) {
        methodParameterType =
            ((CtArrayTypeReference<?>) methodParameters.get(methodParameters.size() - 1).getType())
                .getComponentType();
      } else {
        methodParameterType = methodParameters.get(divOperatorIndex).getType();
      }

      // Only a float or double parameter can receive the truncated quotient as a real value.
      if (isRealType(methodParameterType)) {
        final WarningAdapter warning =
            addWarning(
                operator, arguments.get(divOperatorIndex), RulesUtils.getTypeName(methodParameterType));

        // A call whose callee is floor and whose declaring type is java.lang.Math is still
        // reported, but lowered to LEVEL_3.
        if (methodDeclaration.getSimpleName().equals("floor")
            && invocation
                .getExecutable()
                .getDeclaringType()
                .getQualifiedName()
                .equals("java.lang.Math")) {
          warning.setLevel(WarningLevel.LEVEL_3);
        }
      }
    } else if (parent instanceof CtVariable) {
      // Here the warning is anchored on the variable's initializer expression, which contains the
      // division.
      final CtVariable<?> variable = (CtVariable<?>) parent;
      final CtTypeReference<?> variableType = variable.getType();

      if (isRealType(variableType)) {
        addWarning(operator, variable.getDefaultExpression(), RulesUtils.getTypeName(variableType));
      }
    } else if (parent instanceof CtReturn) {
      // The search for an enclosing method or lambda is bounded by the current method, and a found
      // method takes precedence over a lambda.
      final CtReturn<?> ctReturn = (CtReturn<?>) parent;
      final CtExecutable<?> currentMethod = getCurrentMethod();

      final CtMethod<?> method =
          RulesUtils.getParentBounded(ctReturn, currentMethod, CtMethod.class);
      final CtLambda<?> lambda =
          RulesUtils.getParentBounded(ctReturn, currentMethod, CtLambda.class);

      final CtTypeReference<?> returnType;

      if (method != null) {
        returnType = method.getType();
      } else if (lambda != null) {
        returnType = getLambdaReturnType(lambda);
      } else {
        return;
      }

      if (isRealType(returnType)) {
        addWarning(
            operator, ctReturn.getReturnedExpression(), RulesUtils.getTypeName(returnType));
      }
    } else if (parent instanceof CtLambda) {
      // An expression-bodied lambda is the direct context, so its return type comes from the
      // functional interface.
      final CtLambda<?> lambda = (CtLambda<?>) parent;
      final CtTypeReference<?> lambdaReturnType = getLambdaReturnType(lambda);

      if (isRealType(lambdaReturnType)) {
        addWarning(
            operator, lambda.getExpression(), RulesUtils.getTypeName(lambdaReturnType));
      }
    } else if (parent instanceof CtAssignment) {
      // isAssignment lets only plain = and the compound forms +=, -=, *= and /= reach this branch.
      final CtAssignment<?, ?> ctAssignment = (CtAssignment<?, ?>) parent;
      final CtTypeReference<?> assignedVariableType = ctAssignment.getAssigned().getType();

      if (isRealType(assignedVariableType)) {
        addWarning(
            operator,
            ctAssignment.getAssignment(),
            RulesUtils.getTypeName(assignedVariableType));
      }
    }
  }

  @Nullable
  private CtTypeReference<?> getLambdaReturnType(@NotNull CtLambda<?> lambda) {
    final CtElement lambdaParent = lambda.getParent();
    final CtTypeReference<?> type;
    if (lambdaParent instanceof CtReturn) {
      final CtExecutable<?> executable = lambdaParent.getParent(CtExecutable.class);
      if (!(executable instanceof CtMethod)) {
        return null;
      }
      type = ((CtMethod<?>) executable).getType();
    } else {
      type = ((CtTypedElement<?>) lambdaParent).getType();
    }
    final CtType<?> functionalInterface = type.getTypeDeclaration();

    final Optional<CtMethod<?>> lambdaMethod =
        functionalInterface.getMethods().stream()
            .filter(m -> !m.isFinal() && !m.isStatic() && !m.isDefaultMethod())
            .findFirst();

    if (!lambdaMethod.isPresent()) {
      return null;
    }

    final String lambdaReturnTypeName = lambdaMethod.get().getType().getQualifiedName();
    final List<CtTypeParameter> interfaceParameters = functionalInterface.getFormalCtTypeParameters();
    final int lambdaReturnTypeIndex =
        IntStream.range(0, interfaceParameters.size())
            .filter(i -> interfaceParameters.get(i).getQualifiedName().equals(lambdaReturnTypeName))
            .findFirst()
            .orElse(-1);

    if (lambdaReturnTypeIndex != -1) {
      return type.getActualTypeArguments().get(lambdaReturnTypeIndex);
    }
    return null;
  }

  /**
   * The from-type is always the division's type. When the context expression is the division
   * itself, a single position is enough; otherwise the enclosing expression is the main position
   * and the operator is added as a second one.
   */
  private WarningAdapter addWarning(
      @NotNull CtBinaryOperator<?> operator,
      @NotNull CtExpression<?> expression,
      @NotNull String toType) {
    final String fromType = RulesUtils.getTypeName(operator.getType());

    if (operator == expression) {
      return rule.add(operator, fromType, toType);
    }

    return rule.add(expression, fromType, toType).addSourcePosition(operator, getModule());
  }

  /**
   * Walks up from the operator and returns the first ancestor that fixes a target type, or null if
   * it reaches the root. In x = a / b * 2, the * is not such an ancestor, so the assignment is
   * returned.
   */
  @Nullable
  private CtElement getRequiredParent(@NotNull CtBinaryOperator<?> element) {
    CtElement parent = element.getParent();
    while (parent != null) {
      if (parent instanceof CtArrayAccess
          || parent instanceof CtNewArray
          || parent instanceof CtInvocation
          || parent instanceof CtVariable
          || parent instanceof CtReturn
          || parent instanceof CtLambda
          || isAssignment(parent)
          || isBinaryOperator(parent)) {
        return parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Compound assignments other than +=, -=, *= and /=, such as %= or <<=, do not stop the upward
   * walk.
   */
  private boolean isAssignment(CtElement parent) {
    if (!(parent instanceof CtAssignment)) {
      return false;
    }

    if (parent instanceof CtOperatorAssignment) {
      final BinaryOperatorKind kind = ((CtOperatorAssignment<?, ?>) parent).getKind();
      return kind == BinaryOperatorKind.PLUS
          || kind == BinaryOperatorKind.MINUS
          || kind == BinaryOperatorKind.MUL
          || kind == BinaryOperatorKind.DIV;
    }

    return true;
  }

  /**
   * Only comparison operators count as a context, since arithmetic operators keep propagating the
   * integer quotient upward.
   */
  private boolean isBinaryOperator(CtElement parent) {
    if (!(parent instanceof CtBinaryOperator)) {
      return false;
    }

    final BinaryOperatorKind kind = ((CtBinaryOperator<?>) parent).getKind();
    return kind == BinaryOperatorKind.LT
        || kind == BinaryOperatorKind.LE
        || kind == BinaryOperatorKind.GT
        || kind == BinaryOperatorKind.GE
        || kind == BinaryOperatorKind.EQ
        || kind == BinaryOperatorKind.NE;
  }

  private boolean isNonInteger(@Nullable CtExpression<?> expr) {
    return !RulesUtils.isIntegerType(expr) && !RulesUtils.isBoxedIntegerType(expr);
  }

  /**
   * Matches by type name, so both the primitives and their wrappers count, for example "double"
   * and "java.lang.Double".
   */
  private boolean isRealType(@Nullable CtTypeReference<?> type) {
    final String typeName = RulesUtils.getTypeName(type);
    return typeName.equals("double")
        || typeName.equals("float")
        || typeName.equals("java.lang.Double")
        || typeName.equals("java.lang.Float");
  }

  private boolean isRealType(@Nullable CtExpression<?> expr) {
    return RulesUtils.isRealType(expr) || RulesUtils.isBoxedRealType(expr);
  }
}
