/*
 * Reports automatic unboxing of a value that is or may be null, in two ways. visitCtBlock runs a
 * fresh scanner over each executable body and checks variable reads whose pointer value (from
 * getValue) is null or potentially null. It warns when such a read is a unary operand, the bare
 * condition of an if, ?:, while, for or do, or sits where willBeUnboxed finds a primitive target
 * type. Each variable is reported at most once per body. visitCtConditional separately flags a
 * conditional with a null literal branch whose whole value lands in a primitive context.
 */
package com.pelsatec.rules;

import com.pelsatec.core.PointerVirtualValue;
import com.pelsatec.warnings.WarningLevel;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.factory.TypeFactory;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.CtScanner;

/** The rule implements diagnostic rule V6093. */
public class V6093 extends PelsaTecRule {

  /**
   * Takes the variable's simple name and then a "will"/"may" word; the level is set per warning in
   * warn rather than here.
   */
  private final Pattern variablePattern =
      new PatternBuilder()
          .setMessage("Automatic unboxing of the \'%s\' variable %s cause NullPointerException.")
          .setCwe(476)
          .setSastId("CERT-EXP01-J")
          .setSecId("SEC-NULL")
          .build();

  private final Pattern literalPattern =
      new PatternBuilder()
          .setMessage("Automatic unboxing of 'null' literal will cause NullPointerException.")
          .setLevel(WarningLevel.LEVEL_1)
          .setSastId("CERT-EXP01-J")
          .setSecId("SEC-NULL")
          .build();

  /**
   * A definite null gives "will" at LEVEL_1, and a merely potential null gives "may" at LEVEL_3,
   * so the text and the level always agree.
   */
  private void warn(PointerVirtualValue value, CtVariableAccess<?> variableAccess) {
    String strength = value.isNullPointer() ? "will" : "may";
    variablePattern
        .add(variableAccess, variableAccess.getVariable().getSimpleName(), strength)
        .setLevel(value.isNullPointer() ? WarningLevel.LEVEL_1 : WarningLevel.LEVEL_3);
  }

  /**
   * Returns the controlling expression of an if, ?:, while, for or do, and null for any other
   * element. A read in some other position never compares equal to it, and neither does an omitted
   * for condition.
   */
  private CtExpression<?> extractCondition(CtElement element) {
    if (element instanceof CtIf) {
      return ((CtIf) element).getCondition();
    }
    if (element instanceof CtConditional) {
      return ((CtConditional<?>) element).getCondition();
    }
    if (element instanceof CtWhile) {
      return ((CtWhile) element).getLoopingExpression();
    }
    if (element instanceof CtFor) {
      return ((CtFor) element).getExpression();
    }
    if (element instanceof CtDo) {
      return ((CtDo) element).getLoopingExpression();
    }
    return null;
  }

  /**
   * Static and shared by all instances; it is used only to obtain the primitive int reference for
   * array dimensions.
   */
  private static final TypeFactory TYPE_FACTORY = new TypeFactory();

  /**
   * Finds the type that the parent context imposes on the expression and answers true only when
   * that type is primitive. For example, with Integer x, the expression x + 1 has an operator type
   * of int and gives true. x + "s" has type String and gives false.
   */
  private boolean willBeUnboxed(CtExpression<?> expression) {
    CtElement parent = expression.getParent();
    CtTypeReference<?> targetType = null;
    if (expression.getRoleInParent() == CtRole.DIMENSION) {
      targetType = TYPE_FACTORY.INTEGER_PRIMITIVE; // array dimension must be `int`
    } else if (parent instanceof CtBinaryOperator) {
      CtBinaryOperator<?> operator = (CtBinaryOperator<?>) parent;
      BinaryOperatorKind kind = operator.getKind();
      if (kind == BinaryOperatorKind.INSTANCEOF) {
        return false;
      }
      // For example, Integer x == 5 unboxes x because the other side is primitive, and the code
      // goes on to use the operator's type.
      if (kind == BinaryOperatorKind.EQ || kind == BinaryOperatorKind.NE) {
        // Comparing two references does not unbox
        CtExpression<?> otherOperand =
            operator.getLeftHandOperand() == expression
                ? operator.getRightHandOperand()
                : operator.getLeftHandOperand();
        if (!otherOperand.getType().isPrimitive()) {
          return false;
        }
      }
      targetType = operator.getType();
    } else if (parent instanceof CtAbstractInvocation) {
      CtAbstractInvocation<?> invocation = (CtAbstractInvocation<?>) parent;
      List<CtTypeReference<?>> parameters = invocation.getExecutable().getParameters();
      if (parameters.isEmpty()) {
        return false;
      }
      // An index of -1 means the expression is not found among the arguments, so no parameter can
      // be matched.
      int index = invocation.getArguments().indexOf(expression);
      if (index < 0) {
        return false;
      }
      // Extra varargs arguments map onto the last parameter's element type. For parameters (int[])
      // and a call f(a, b), b has index 1 and resolves to int. A non-array last parameter means
      // the index cannot be matched.
      if (index >= parameters.size()) {
        index = parameters.size() - 1;
        targetType = parameters.get(index);
        if (!(targetType instanceof CtArrayTypeReference)) {
          return false;
        }
        targetType = ((CtArrayTypeReference<?>) targetType).getArrayType();
      } else {
        targetType = parameters.get(index);
        // A single non-array argument in the last array-typed slot is treated as one varargs
        // element, not as the array itself.
        if (index == parameters.size() - 1
            && targetType instanceof CtArrayTypeReference
            && !(expression.getType() instanceof CtArrayTypeReference)) {
          targetType = ((CtArrayTypeReference<?>) targetType).getArrayType();
        }
      }
    } else if (parent instanceof CtReturn) {
      // For a return statement, the target is the declared type of the nearest enclosing
      // executable.
      targetType = parent.getParent(CtExecutable.class).getType();
    } else if (parent instanceof CtTypedElement) {
      targetType = ((CtTypedElement) parent).getType();
    }
    return targetType != null && targetType.isPrimitive();
  }

  @Override
  public <R> void visitCtBlock(CtBlock<R> block) {
    // Only the body block of an executable is handled here, because the scanner below already
    // walks every nested block inside it.
    if (block.getRoleInParent() != CtRole.BODY || !(block.getParent() instanceof CtExecutable)) {
      return;
    }

    // A new scanner is created per body, so visitedVariables starts empty for each executable.
    new CtScanner() {
      /**
       * Set of visited variables for not to handle the same variable twice in case of reference to
       * the same variable.
       */
      private final Set<CtVariable<?>> visitedVariables =
          Collections.newSetFromMap(new IdentityHashMap<>());

      @Override
      public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
        // Children are scanned first, so reads nested inside this one are handled before it.
        super.visitCtVariableRead(variableRead);
        PointerVirtualValue value = getValue(variableRead).toPointer();
        // The read is dropped when no pointer value is known or when the value is known to be
        // non-null.
        if (value == null || (!value.isNullPointer() && !value.isPotentialNullPointer())) {
          return;
        }

        CtElement parent = variableRead.getParent();
        // A unary operand (such as -x, x++ or !flag) or a bare condition unboxes the read without
        // any further type check.
        if (parent instanceof CtUnaryOperator || extractCondition(parent) == variableRead) {
          // The set uses identity on the declaration, so only the first reportable read of each
          // variable produces a warning.
          if (visitedVariables.add(variableRead.getVariable().getDeclaration())) {
            warn(value, variableRead);
          }
          return;
        }

        // A type that unbox() returns unchanged is not a wrapper type, for example String, so it
        // cannot be unboxed.
        if (variableRead.getType() == null
            || variableRead.getType().unbox() == variableRead.getType()) {
          return;
        }

        if (willBeUnboxed(variableRead)) {
          if (visitedVariables.add(variableRead.getVariable().getDeclaration())) {
            warn(value, variableRead);
          }
        }
      }
    }.scan(block);
  }

  @Override
  public <T> void visitCtConditional(CtConditional<T> conditional) {
    // The then branch is tried first, then the else branch. For int i = c ? null : 0;, the null
    // literal is the then branch and the conditional's parent variable is int, so the null is
    // reported.
    CtExpression<?> nullExpression = conditional.getThenExpression();
    if (!RulesUtils.isNullLiteral(nullExpression)) {
      nullExpression = conditional.getElseExpression();
      if (!RulesUtils.isNullLiteral(nullExpression)) {
        return;
      }
    }
    if (!willBeUnboxed(conditional)) {
      return;
    }
    literalPattern.add(nullExpression);
  }
}
