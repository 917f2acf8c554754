/*
 * Reports explicit casts to a primitive or wrapper type when the cast value then goes where a
 * different type is expected. Three visitors feed startAnalysis. Method arguments are matched
 * against parameter types, and local variables against their initializers. For each variable
 * write, the nearest enclosing assignment's right side is checked against its target.
 * startAnalysis applies a chain of exemptions and raises a warning naming the cast type for what
 * remains. The test-source check is cached in isTest until clear resets it.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;

public class V6106 extends PelsaTecRule {
  private final Pattern pattern = new PatternBuilder()
      .setMessage("Casting expression to %s type before implicitly casting it to other type may be excessive or incorrect.")
      .setCwe(704)
      .setLevel(WarningLevel.LEVEL_3)
      .build();

  /**
   * Null means not yet computed. The first element checked decides for every later call until
   * clear runs.
   */
  private Boolean isTest = null;

  private boolean isTestSource(CtElement element) {
    if (isTest == null) {
      isTest = isInsideTestSources(element);
    }
    return isTest;
  }

  @Override
  public void clear() {
    super.clear();
    isTest = null;
  }

  /**
   * Types are recognised by simple name alone, without their package.
   */
  public static final class JavaTypes {
    private static final List<String> primitiveTypes = Arrays.asList("byte", "short", "int", "long", "float", "double", "boolean", "char");
    private static final List<String> wrapperTypes = Arrays.asList("Byte", "Short", "Integer", "Long", "Float", "Double", "Boolean", "Character");
    private static final List<String> integerTypes = Arrays.asList("byte", "Byte", "short", "Short", "int", "Integer", "long", "Long");
    private static final List<String> floatTypes = Arrays.asList("float", "Float", "double", "Double");

    public static boolean isWrapperType(CtTypeReference<?> type) {
      return type != null
          && wrapperTypes.contains(type.getSimpleName());
    }

    public static boolean isFloatType(CtTypeReference<?> type) {
      return type != null
          && floatTypes.contains(type.getSimpleName());
    }

    public static boolean isIntegerType(CtTypeReference<?> type) {
      return type != null
          && integerTypes.contains(type.getSimpleName());
    }

    /**
     * Returns true only for a primitive paired with its own wrapper, or two equal primitives, by
     * position in the parallel lists: int and Integer both sit at index 2. Two non-primitives
     * always give false, so equal wrapper names are left to the name comparison in startAnalysis.
     */
    public static boolean isIdenticalTypes(CtTypeReference<?> type1, CtTypeReference<?> type2) {
      if (type1 == null || type2 == null
          || (!type1.isPrimitive() && !type2.isPrimitive())) {
        return false;
      }

      String typeName1 = type1.getSimpleName();
      int index1 = type1.isPrimitive()
          ? primitiveTypes.indexOf(typeName1)
          : wrapperTypes.indexOf(typeName1);

      String typeName2 = type2.getSimpleName();
      int index2 = type2.isPrimitive()
          ? primitiveTypes.indexOf(typeName2)
          : wrapperTypes.indexOf(typeName2);

      return index1 == index2 && index1 != -1;
    }
  }

  @Override
  public <T> void visitCtInvocation(CtInvocation<T> inv) {
    List<CtExpression<?>> invArguments = inv.getArguments();
    if (invArguments.isEmpty()) return;
    List<CtTypeReference<?>> executableTypeRef = new ArrayList<>(inv.getExecutable().getParameters());

    // A call whose argument count differs from its parameter count, such as a varargs call, is
    // skipped. So each index i below has a parameter.
    if (invArguments.size() != executableTypeRef.size()) return;

    String executableName = inv.getExecutable().getSimpleName();

    // skip write*, valueOf*, indexOf* and lastIndexOf* calls as well as calls on Checksum
    if (executableName.startsWith("write") || executableName.startsWith("valueOf") || executableName.startsWith("indexOf") || executableName.startsWith("lastIndexOf")) return;

    if (inv.getTarget() != null && inv.getTarget().getType() != null
        && Objects.equals(inv.getTarget().getType().getQualifiedName(), "java.util.zip.Checksum")) return;

    for (int i = 0; i < invArguments.size(); i++) {
      CtTypeReference<?> expectedTypeRef = executableTypeRef.get(i);

      if (expectedTypeRef.isPrimitive() || JavaTypes.isWrapperType(expectedTypeRef)) {
        startAnalysis(expectedTypeRef, invArguments.get(i));
      }
    }
  }

  public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
    startAnalysis(localVariable.getType(), localVariable.getAssignment());
  }

  public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
    // Uses the nearest assignment among the write's ancestors. A write with none, such as a bare
    // j++, is ignored.
    CtAssignment<?, ?> expression = variableWrite.getParent(CtAssignment.class);
    if (expression != null) {
      startAnalysis(expression.getAssigned().getType(), expression.getAssignment());
    }
  }

  public void startAnalysis(CtTypeReference<?> expectedTypeRef, CtExpression<?> assignmentExp) {
    // Literals and lambdas are skipped, and so are negated literals below. So a cast constant like
    // (byte) 200 is never reported.
    if (expectedTypeRef == null
        || assignmentExp == null
        || isTestSource(assignmentExp)
        || assignmentExp instanceof CtLambda
        || assignmentExp instanceof CtLiteral) {
      return;
    }

    List<CtTypeReference<?>> typecast = assignmentExp.getTypeCasts();
    if (typecast.isEmpty()) return;

    if (assignmentExp instanceof CtUnaryOperator
        && ((CtUnaryOperator<?>) assignmentExp).getOperand() instanceof CtLiteral) {
      return;
    }

    // typeCastRef comes from RulesUtils.getType and must be a concrete primitive or wrapper
    // reference. Type parameters, generic references and other classes end the analysis.
    CtTypeReference<?> typeCastRef = RulesUtils.getType(assignmentExp);

    if (typeCastRef != null
        && !(typeCastRef instanceof CtTypeParameterReference)
        && !typeCastRef.isGenerics()) {
      if (!typeCastRef.isPrimitive() && !JavaTypes.isWrapperType(typeCastRef)) return;
    } else {
      return;
    }
    boolean isPrimitiveOrWrapperExpectedType = expectedTypeRef.isPrimitive() || JavaTypes.isWrapperType(expectedTypeRef);

    // Exempts a cast that only boxes or unboxes, as when an int is passed where Integer is
    // expected.
    if (isPrimitiveOrWrapperExpectedType && JavaTypes.isIdenticalTypes(expectedTypeRef, typeCastRef)) return;

    String expectedTypeName = getTypeSimpleName(expectedTypeRef);
    String typeCastName = getTypeSimpleName(typeCastRef);

    if (Objects.equals(expectedTypeName, typeCastName)) return;

    // A cast of a mask with the literal 0xFF on either side, as in (char) (b & 0xFF), is exempt.
    if (assignmentExp instanceof CtBinaryOperator
        && isLimitValueMask((CtBinaryOperator<?>) assignmentExp)) return;

    CtTypeReference<?> assignmentExpTypeRef = assignmentExp.getType();

    // No warning when the expected type and the expression's own type are both floating and the
    // cast type is integral.
    if (JavaTypes.isFloatType(expectedTypeRef)
        && JavaTypes.isFloatType(assignmentExpTypeRef)
        && JavaTypes.isIntegerType(typeCastRef)) return;

    boolean typeCastRefIsChar = Objects.equals(typeCastRef.getSimpleName(), "char") || Objects.equals(typeCastRef.getSimpleName(), "Character");

    if (JavaTypes.isIntegerType(expectedTypeRef)
        && JavaTypes.isIntegerType(assignmentExpTypeRef)
        && typeCastRefIsChar) {
      return;
    }

    // Object and Number targets accept any boxed value, so casts passed to them are exempt.
    String expectedQualifiedName = expectedTypeRef.getQualifiedName();

    if (expectedQualifiedName != null
        && (expectedQualifiedName.equals("java.lang.Object")
        || expectedQualifiedName.equals("java.lang.Number"))) {
      return;
    }

    // Trace long total = (int) count: expected long, cast int, and list indexes 3 and 2 differ.
    // The names differ, there is no mask, and neither the floating nor the char exemption applies.
    // The target is not Object or Number, so a warning naming int is raised.
    pattern.add(typeCastRef, typeCastName);
  }

  /**
   * Array references are named by their element type, so an int array compares as int.
   */
  private String getTypeSimpleName(CtTypeReference<?> typeCastRef) {
    return typeCastRef instanceof CtArrayTypeReference ?
        ((CtArrayTypeReference<?>) typeCastRef).getArrayType().getSimpleName() : typeCastRef.getSimpleName();
  }

  /**
   * Checks the left operand, or the right one when the left is not a literal. Returns true only
   * when that literal is an Integer equal to 0xFF. A long literal or any other value gives false.
   */
  private boolean isLimitValueMask(CtBinaryOperator<?> binaryOperator) {
    CtExpression<?> operand = binaryOperator.getLeftHandOperand();
    if (!(operand instanceof CtLiteral)) {
      operand = binaryOperator.getRightHandOperand();
    }
    if (operand instanceof CtLiteral) {
      Object value = ((CtLiteral<?>) operand).getValue();
      if (value instanceof Integer) {
        return Objects.equals(value, 0xFF);
      }
    }
    return false;
  }
}
