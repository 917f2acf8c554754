/*
 * Reports `==` and `!=` comparisons where at least one operand is a floating-point value (double,
 * float or their boxed forms), and suggests comparing against a tolerance instead.
 * visitCtBinaryOperator drops other operators, then runs a chain of exclusion predicates for exact
 * comparisons that are usually deliberate: test and assert code, zero against integers,
 * integrality checks through casts, NaN and infinity constants, Math rounding results, values
 * matching a variable's literal initializer, and aliasing through final variables. Any comparison
 * left over goes to addOrMergeWarnings, which either creates a warning or joins an existing one on
 * the same line.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class V6096 extends PelsaTecRule {

    /**
     * The %s in the message is filled with "<" for `==` and ">" for `!=` when the warning is
     * added, so the hint shows the matching tolerance test.
     */
    PelsaTecRule.Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("An odd precise comparison. Consider using a comparison with defined precision: Math" +
                    ".abs(A - B) %s Epsilon.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(682)
            .build();

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        BinaryOperatorKind kind = operator.getKind();
        // Only equality and inequality are checked; ordering operators such as `<` are left alone.
        if (kind != BinaryOperatorKind.EQ && kind != BinaryOperatorKind.NE) {
            return;
        }

        CtExpression<?> leftOperand = operator.getLeftHandOperand();
        CtExpression<?> rightOperand = operator.getRightHandOperand();
        // Java precedence binds each zero-literal/int pair with && before the surrounding ||, so
        // `0.0 == count` with an int count is skipped as a unit. The second test skips when
        // neither side is a primitive number according to RulesUtils, as with two Double
        // references, which `==` compares by identity.
        if ((!isRealType(leftOperand) && !isRealType(rightOperand)) ||
                (isNotPrimitiveNumericType(leftOperand) && isNotPrimitiveNumericType(rightOperand)) || isAnnotated(
                "Test") ||
                isInTestOrAssertMethod() || isArgumentOfTestOrAssertMethod(operator) ||
                isZeroLiteral(leftOperand) && isIntType(rightOperand) ||
                isIntType(leftOperand) && isZeroLiteral(rightOperand) || isIntegerNumberCheck(operator) ||
                RulesUtils.equals(leftOperand, rightOperand) || isMultiplyInfinityCheck(operator) ||
                isSameExpressionWithIntRealCast(operator) ||
                isNanOrInfinityCheck(operator) || isUseMathRoundingMethods(operator) ||
                isEqualToSignedLiteral(operator) || isComparingWithFinalVariable(operator)) {
            return;
        }

        // Reached only when every exclusion above returned false.
        addOrMergeWarnings(operator);
    }

    /**
     * Looks up this rule's warnings whose first position is on the operator's line. If there is
     * exactly one, the operator's position is added to it; with zero, or more than one, a new
     * warning is raised. Example: for `a == b || c == d` on one line, the first comparison creates
     * a warning and the second is attached to it.
     */
    private void addOrMergeWarnings(@NotNull CtBinaryOperator<?> operator) {
        WarningPosition position = RulesUtils.getPosition(operator, getModule());
        // Operators without a usable source position are not reported.
        if (position == WarningPosition.INVALID_POSITION) return;

        Set<Warning> V6096WarningsAddedOnSameLine = getAnalyzer().getWarnings().stream()
                .filter(warning -> warning.code.equals(getName()))
                .filter(warning -> warning.getFirstPosition().isPresent())
                .filter(warning -> warning.getFirstPosition().get().isOnSameLine(position))
                .collect(Collectors.toSet());

        if (V6096WarningsAddedOnSameLine.size() != 1) {
            rule.add(operator, operator.getKind() == BinaryOperatorKind.EQ ? "<" : ">");
        } else {
            new WarningAdapter(new ArrayList<>(V6096WarningsAddedOnSameLine).get(0))
                    .addSourcePosition(operator, getModule());
        }
    }

    /**
     * Matches `x * k == x` or `x == k * x`, where k is a numeric literal on either side of the
     * multiplication; such tests only hold for zero or infinite x. When both sides of the equality
     * are multiplications, the left one is examined.
     */
    private boolean isMultiplyInfinityCheck(CtBinaryOperator<?> operatorEquality) {
        CtExpression<?> leftOperandEquality = operatorEquality.getLeftHandOperand();
        CtExpression<?> rightOperandEquality = operatorEquality.getRightHandOperand();
        boolean isLeftMultiply = leftOperandEquality instanceof CtBinaryOperator &&
                ((CtBinaryOperator) leftOperandEquality).getKind() == BinaryOperatorKind.MUL;
        boolean isRightMultiply = rightOperandEquality instanceof CtBinaryOperator &&
                ((CtBinaryOperator) rightOperandEquality).getKind() == BinaryOperatorKind.MUL;

        if (!isLeftMultiply && !isRightMultiply) {
            return false;
        }

        CtBinaryOperator<?> multiplyOperator = (CtBinaryOperator<?>)
                (isLeftMultiply ? leftOperandEquality : rightOperandEquality);

        CtExpression<?> multiplyLeftOperand = multiplyOperator.getLeftHandOperand();
        CtExpression<?> multiplyRightOperand = multiplyOperator.getRightHandOperand();

        boolean leftMultiplyOperandIsLiteral;
        // The literal factor is searched on the left first. For `2 * d == d` the literal is on the
        // left, so d is compared with the right operand d and the method returns true.
        if (multiplyLeftOperand instanceof CtLiteral &&
                ((CtLiteral<?>) multiplyLeftOperand).getValue() instanceof Number) {
            leftMultiplyOperandIsLiteral = true;
        } else if (multiplyRightOperand instanceof CtLiteral &&
                ((CtLiteral<?>) multiplyRightOperand).getValue() instanceof Number) {
            leftMultiplyOperandIsLiteral = false;
        } else {
            return false;
        }

        CtExpression<?> multipliedExpression = leftMultiplyOperandIsLiteral ? multiplyRightOperand : multiplyLeftOperand;
        // Reference comparison picks whichever equality operand is not the multiplication.
        CtExpression<?> expressionWithoutMultiplied = multiplyOperator == leftOperandEquality ? rightOperandEquality : leftOperandEquality;

        return RulesUtils.equals(multipliedExpression, expressionWithoutMultiplied);
    }

    /**
     * Skips comparisons where an operand carries at least two casts, entry 0 of its getTypeCasts()
     * list is a real type and entry 1 is an integer type, and both operands are equal once all
     * casts are ignored. Only one operand needs that cast pattern.
     */
    private boolean isSameExpressionWithIntRealCast(CtBinaryOperator<?> operator) {
        CtExpression<?> leftHandOperand = operator.getLeftHandOperand();
        CtExpression<?> rightHandOperand = operator.getRightHandOperand();

        boolean leftOperandHaveTwoOrMoreCast = leftHandOperand.getTypeCasts().size() >= 2;
        boolean rightOperandHaveTwoOrMoreCast = rightHandOperand.getTypeCasts().size() >= 2;
        if (!leftOperandHaveTwoOrMoreCast && !rightOperandHaveTwoOrMoreCast) return false;

        CtTypeReference<?> leftLastCast = null;
        CtTypeReference<?> leftPreviousLastCast = null;
        if (leftOperandHaveTwoOrMoreCast) {
            leftLastCast = leftHandOperand.getTypeCasts().get(0);
            leftPreviousLastCast = leftHandOperand.getTypeCasts().get(1);
        }

        CtTypeReference<?> rightLastCast = null;
        CtTypeReference<?> rightPreviousLastCast = null;
        if (rightOperandHaveTwoOrMoreCast) {
            rightLastCast = rightHandOperand.getTypeCasts().get(0);
            rightPreviousLastCast = rightHandOperand.getTypeCasts().get(1);
        }

        return ((isRealType(leftLastCast) && isIntType(leftPreviousLastCast))
                || (isRealType(rightLastCast) && isIntType(rightPreviousLastCast))) &&
                RulesUtils.equals(leftHandOperand, rightHandOperand, Equality.IGNORE_CASTS);
    }

    /**
     * Comparisons against a NaN or infinity constant on either side are treated as intentional.
     */
    private boolean isNanOrInfinityCheck(CtBinaryOperator<?> operator) {
        return isNanOrInfinity(operator.getLeftHandOperand()) || isNanOrInfinity(operator.getRightHandOperand());
    }

    /**
     * Qualified field names in the "Type#FIELD" form, matched exactly against field reads in
     * isNanOrInfinity.
     */
    private final List<String> doubleFieldNames = Arrays.asList(
            "java.lang.Double#NaN", "java.lang.Double#POSITIVE_INFINITY", "java.lang.Double#NEGATIVE_INFINITY",
            "sun.misc.DoubleConsts#NaN", "sun.misc.DoubleConsts#POSITIVE_INFINITY",
            "sun.misc.DoubleConsts#NEGATIVE_INFINITY"
    );
    private final List<String> floatFieldNames = Arrays.asList(
            "java.lang.Float#NaN", "java.lang.Float#POSITIVE_INFINITY",
            "java.lang.Float#NEGATIVE_INFINITY", "sun.misc.FloatConsts#NaN",
            "sun.misc.FloatConsts#POSITIVE_INFINITY",
            "sun.misc.FloatConsts#NEGATIVE_INFINITY"
    );

    /**
     * Only field reads can match. Literals, method calls and null give false.
     */
    private boolean isNanOrInfinity(@Nullable CtExpression<?> expr) {
        if (expr instanceof CtFieldRead) {
            CtFieldRead<?> field = (CtFieldRead<?>) expr;
            String fieldName = field.getVariable().getQualifiedName();
            return doubleFieldNames.stream().anyMatch(name -> name.equals(fieldName)) ||
                    floatFieldNames.stream().anyMatch(name -> name.equals(fieldName));
        }

        return false;
    }

    /**
     * A call to a Math rounding method on either side yields a whole number, so exact comparison
     * is accepted.
     */
    private boolean isUseMathRoundingMethods(@NotNull CtBinaryOperator<?> operator) {
        CtExpression<?> leftOperand = operator.getLeftHandOperand();
        CtExpression<?> rightOperand = operator.getRightHandOperand();

        return leftOperand instanceof CtInvocation && isMathRoundingMethod((CtInvocation<?>) leftOperand) ||
                rightOperand instanceof CtInvocation && isMathRoundingMethod((CtInvocation<?>) rightOperand);
    }

    /**
     * Only java.lang.Math is accepted, and only round, floor, rint and ceil. The null checks cover
     * invocations whose executable or declaring type cannot be resolved.
     */
    private boolean isMathRoundingMethod(@NotNull CtInvocation<?> invocation) {
        CtExecutableReference<?> executable = invocation.getExecutable();
        if (executable == null) return false;

        CtTypeReference<?> declaringType = executable.getDeclaringType();
        if (declaringType == null) return false;

        String methodName = executable.getSimpleName();
        return declaringType.getQualifiedName().equals("java.lang.Math") &&
                (methodName.equals("round") ||
                        methodName.equals("floor") ||
                        methodName.equals("rint") ||
                        methodName.equals("ceil"));
    }

    /**
     * Skips `v == lit` when v's declaration initializes it to the same signed numeric literal.
     * Example: `double d = -1.5;` then `d == -1.5` gives magnitudes 1.5 and 1.5 with both signs
     * minus, so it returns true. A variable read on the left is preferred when both sides are
     * reads.
     */
    private boolean isEqualToSignedLiteral(@NotNull CtBinaryOperator<?> operator) {
        CtExpression<?> leftHandOperand = operator.getLeftHandOperand();
        CtExpression<?> rightHandOperand = operator.getRightHandOperand();
        CtVariable<?> variableReadOperandDeclaration;
        Double numberLiteralValue;
        // getNumberLiteralValue returns only the magnitude, so the sign is tracked separately
        // through this flag.
        MutableBoolean literalOperandIsMinusSigned = new MutableBoolean(false);

        if (leftHandOperand instanceof CtVariableRead) {
            variableReadOperandDeclaration = ((CtVariableRead<?>) leftHandOperand).getVariable().getDeclaration();
            numberLiteralValue = getNumberLiteralValue(rightHandOperand, literalOperandIsMinusSigned);
        } else if (rightHandOperand instanceof CtVariableRead) {
            variableReadOperandDeclaration = ((CtVariableRead<?>) rightHandOperand).getVariable().getDeclaration();
            numberLiteralValue = getNumberLiteralValue(leftHandOperand, literalOperandIsMinusSigned);
        } else {
            return false;
        }

        if (numberLiteralValue == null || variableReadOperandDeclaration == null) {
            return false;
        }

        CtExpression<?> defaultExpression = variableReadOperandDeclaration.getDefaultExpression();
        MutableBoolean variableOperandIsMinusSigned = new MutableBoolean(false);
        Double variableReadOperandNumber;
        CtTypeReference<?> variableReadOperandType = variableReadOperandDeclaration.getType();

        // A non-final real-typed field with no initializer starts at 0.0, so it is compared as
        // 0.0. Locals, finals and non-real fields without an initializer are not matched.
        if (defaultExpression != null) {
            variableReadOperandNumber = getNumberLiteralValue(defaultExpression, variableOperandIsMinusSigned);
        } else if (variableReadOperandDeclaration instanceof CtField && !variableReadOperandDeclaration.isFinal() &&
                (isRealType(variableReadOperandType) || isBoxedRealType(variableReadOperandType))) {
            variableReadOperandNumber = 0.0;
        } else {
            return false;
        }

        if (variableReadOperandNumber == null) {
            return false;
        }

        // Double.equals compares the magnitudes, and the sign flags must also match, so `-1.5`
        // does not match an initializer of `1.5`.
        return literalOperandIsMinusSigned.getValue() == variableOperandIsMinusSigned.getValue() &&
                variableReadOperandNumber.equals(numberLiteralValue);
    }

    /**
     * Skips `a == b` when at least one of the two variables is final and one variable's
     * initializer is a plain read of the other operand. For example, `final double b = a;` makes
     * `a == b` return true. The final check may be met by either variable, not necessarily the one
     * whose initializer matched.
     */
    private boolean isComparingWithFinalVariable(@NotNull CtBinaryOperator<?> operator) {
        CtExpression<?> leftHandOperand = operator.getLeftHandOperand();
        CtExpression<?> rightHandOperand = operator.getRightHandOperand();
        CtVariable<?> leftOperatorVariable;
        CtVariable<?> rightOperatorVariable;
        CtExpression<?> leftOperatorVariableDefaultExpression;
        CtExpression<?> rightOperatorVariableDefaultExpression;


        if (leftHandOperand instanceof CtVariableRead && rightHandOperand instanceof CtVariableRead) {
            leftOperatorVariable = ((CtVariableRead<?>) leftHandOperand).getVariable().getDeclaration();
            rightOperatorVariable = ((CtVariableRead<?>) rightHandOperand).getVariable().getDeclaration();
        } else {
            return false;
        }

        if (leftOperatorVariable == null ||
                rightOperatorVariable == null ||
                !leftOperatorVariable.isFinal() && !rightOperatorVariable.isFinal()) {
            return false;
        }

        leftOperatorVariableDefaultExpression = leftOperatorVariable.getDefaultExpression();
        rightOperatorVariableDefaultExpression = rightOperatorVariable.getDefaultExpression();

        return (leftOperatorVariableDefaultExpression instanceof CtVariableRead &&
                RulesUtils.equals(rightHandOperand, leftOperatorVariableDefaultExpression)) ||
                (rightOperatorVariableDefaultExpression instanceof CtVariableRead &&
                        RulesUtils.equals(leftHandOperand, rightOperatorVariableDefaultExpression));
    }

    /**
     * Recognizes whole-number tests such as `(long) d == d`: exactly one integer cast on one side,
     * no cast on the other, which must be real, and operands equal once casts are ignored. Two
     * casts on one side are handled by isSameExpressionWithIntRealCast instead.
     */
    private boolean isIntegerNumberCheck(@NotNull CtBinaryOperator<?> operator) {
        CtExpression<?> leftHandOperand = operator.getLeftHandOperand();
        CtExpression<?> rightHandOperand = operator.getRightHandOperand();
        List<CtTypeReference<?>> leftTypeCasts = leftHandOperand.getTypeCasts();
        List<CtTypeReference<?>> rightTypeCasts = rightHandOperand.getTypeCasts();

        boolean isIntegerNumberCheckInLeftOperand = leftTypeCasts.size() == 1 && isIntType(leftTypeCasts.get(0))
                && rightTypeCasts.isEmpty() && isRealType(rightHandOperand);

        boolean isIntegerNumberCheckInRightOperand = rightTypeCasts.size() == 1 && isIntType(rightTypeCasts.get(0))
                && leftTypeCasts.isEmpty() && isRealType(leftHandOperand);

        return (isIntegerNumberCheckInLeftOperand || isIntegerNumberCheckInRightOperand) &&
                RulesUtils.equals(leftHandOperand, rightHandOperand, Equality.IGNORE_CASTS);
    }

    /**
     * Returns the value of a numeric literal as a double, or of a literal under a single unary `+`
     * or `-`, in which case isMinusSign is set. Plain literals leave the flag untouched, so
     * callers start it at false. Nested unary operators, char literals and other expressions give
     * null.
     */
    @Nullable
    private Double getNumberLiteralValue(@Nullable CtExpression<?> expression, @NotNull MutableBoolean isMinusSign) {
        if (expression instanceof CtLiteral) {
            Object literalValue = ((CtLiteral<?>) expression).getValue();
            return literalValue instanceof Number ? ((Number) literalValue).doubleValue() : null;
        } else if (expression instanceof CtUnaryOperator) {
            UnaryOperatorKind kind = ((CtUnaryOperator<?>) expression).getKind();
            CtExpression<?> operand = ((CtUnaryOperator<?>) expression).getOperand();

            if ((kind != UnaryOperatorKind.NEG && kind != UnaryOperatorKind.POS) || !(operand instanceof CtLiteral)) {
                return null;
            }
            isMinusSign.setValue(kind == UnaryOperatorKind.NEG);
            Object literalValue = ((CtLiteral<?>) operand).getValue();
            return literalValue instanceof Number ? ((Number) literalValue).doubleValue() : null;
        }

        return null;
    }

    /**
     * Returns a value only for float and double literals. Integer literals give null.
     */
    @Nullable
    private Double getRealTypeLiteralValue(@NotNull CtLiteral<?> literal) {
        Object literalValue = literal.getValue();

        if (literalValue instanceof Double || literalValue instanceof Float) {
            return ((Number) literalValue).doubleValue();
        }

        return null;
    }

    /**
     * True for any numeric literal whose value converts to 0.0, e.g. 0, 0L or 0.0f. A negative
     * zero written as `-0.0` is a unary expression, not a literal, so it gives false.
     */
    private boolean isZeroLiteral(@Nullable CtExpression<?> expression) {
        if (expression instanceof CtLiteral) {
            Object literalValue = ((CtLiteral<?>) expression).getValue();
            Number expressionValue = literalValue instanceof Number ? (Number) literalValue : null;
            return expressionValue != null && Double.compare(0, expressionValue.doubleValue()) == 0;
        }

        return false;
    }

    /**
     * The expression overload also accepts Double and Float, while the type-reference overload
     * below accepts only the primitive names.
     */
    private boolean isRealType(@Nullable CtExpression<?> expr) {
        return RulesUtils.isRealType(expr) || RulesUtils.isBoxedRealType(expr);
    }

    private boolean isRealType(@Nullable CtTypeReference<?> type) {
        String typeName = RulesUtils.getTypeName(type);
        return typeName.equals("double") || typeName.equals("float");
    }

    private boolean isBoxedRealType(@Nullable CtTypeReference<?> type) {
        String typeName = RulesUtils.getTypeName(type);
        return typeName.equals("java.lang.Double") || typeName.equals("java.lang.Float");
    }

    /**
     * char counts as an integer type here, alongside byte, short, int and long.
     */
    private boolean isIntType(@Nullable CtTypeReference<?> type) {
        String typeName = RulesUtils.getTypeName(type);
        return typeName.equals("byte") || typeName.equals("short") || typeName.equals("char") ||
                typeName.equals("int") || typeName.equals("long");
    }

    private boolean isIntType(@Nullable CtExpression<?> expr) {
        return RulesUtils.isIntegerType(expr) || RulesUtils.isBoxedIntegerType(expr);
    }

    /**
     * Checks primitives only, so a boxed Double or Integer counts as not primitive numeric.
     */
    private boolean isNotPrimitiveNumericType(@Nullable CtExpression<?> expr) {
        return !RulesUtils.isRealType(expr) && !RulesUtils.isIntegerType(expr);
    }

    /**
     * Skips comparisons passed into an invocation found by RulesUtils.getParentBounded within the
     * current method whose name looks like a test or assertion, e.g. `assertTrue(x == 1.0)`.
     */
    private boolean isArgumentOfTestOrAssertMethod(@NotNull CtBinaryOperator<?> operator) {
        CtInvocation<?> parentInvocation = RulesUtils.getParentBounded(operator, getCurrentMethod(), CtInvocation.class);
        if (parentInvocation == null) return false;
        CtExecutableReference<?> executable = parentInvocation.getExecutable();
        return executable != null && isTestMethodName(executable.getSimpleName());

    }

    private boolean isInTestOrAssertMethod() {
        CtExecutable<?> currentMethod = getCurrentMethod();
        return currentMethod != null && isTestMethodName(currentMethod.getSimpleName());
    }

    /**
     * Matches names starting with "test", containing "Test", or containing "assert" in any letter
     * case, such as assertEquals or checkAssertion.
     */
    private boolean isTestMethodName(@NotNull String methodName) {
        return methodName.startsWith("test") ||
                methodName.contains("Test") ||
                methodName.toLowerCase().contains("assert");
    }
}
