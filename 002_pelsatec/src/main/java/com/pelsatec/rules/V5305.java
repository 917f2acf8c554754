/*
 * Flags string literals that look like hard-coded credentials. Each visitor method covers one
 * syntax form: a local variable initializer, an assignment, constructor arguments, a method call,
 * a switch, or an == / != comparison. Each one skips test sources and ties a string literal to a
 * password-like variable, parameter or method name. It then hands the literal to
 * checkTextAndWriteError, which reports it when it has at least two characters and is not blank.
 * Names are matched against the word set below by substring, case-insensitively for variables and
 * parameters but case-sensitively for method names.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class V5305 extends PelsaTecRule {

    private final PelsaTecRule.Pattern pattern = new PatternBuilder()
            .setMessage("Storing credentials inside source code can lead to security issues.")
            .setCwe(798)
            .setSastId("OWASP-2.10.4")
            .setSecId("SEC-SECURITY")
            .setLevel(WarningLevel.LEVEL_3)
            .build();

    /**
     * These are the words looked for inside names. Matching is by substring, so any name holding
     * "Password" also matches "Pass".
     */
    private static final Set<String> suspiciousWords = new HashSet<>(Arrays.asList(
            "Password",
            "Pass",
            "Paswd",
            "Pswrd",
            "Pswd",
            "Pwrd",
            "Pwd",
            "Passwordhash"
    ));

    private boolean isSuspiciousMethodName(String methodName) {
        // The match is case-sensitive: "getPassword" matches through "Password" and "Pass", while
        // "getpassword" matches none of the words.
        return suspiciousWords.stream().anyMatch(methodName::contains);
    }

    private boolean isSuspiciousName(String name) {
        // Both sides are lowered first, so "userPWD" matches through "pwd".
        return suspiciousWords.stream().anyMatch(word -> name.toLowerCase().contains(word.toLowerCase()));
    }

    public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
        if (isInsideTestSources(localVariable) || !isStringType(localVariable.getType())) {
            return;
        }

        if (!isSuspiciousName(localVariable.getSimpleName())) {
            return;
        }

        // Only a direct string literal initializer counts; a concatenation or a method call yields
        // null and ends the check.
        String literal = getStringLiteral(localVariable.getDefaultExpression());
        if (literal == null) {
            return;
        }

        checkTextAndWriteError(localVariable.getDefaultExpression(), literal);
    }

    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment) {
        if (isInsideTestSources(assignment)) {
            return;
        }

        CtExpression<?> assignedExp = assignment.getAssigned();
        // Only a variable write whose type is String passes, as in password = "abc".
        if (!(assignedExp instanceof CtVariableWrite) || !isStringType(assignedExp.getType())) {
            return;
        }

        // Check variable names
        if (! isSuspiciousName(((CtVariableWrite<?>) assignedExp).getVariable().getSimpleName())) {
            return;
        }

        String literal = getStringLiteral(assignment.getAssignment());
        if (literal == null) {
            return;
        }
        checkTextAndWriteError(assignment.getAssignment(), literal);
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> inv) {
        if (isInsideTestSources(inv)) {
            return;
        }

        List<CtExpression<?>> arguments = inv.getArguments();
        if (arguments.isEmpty()) {
            return;
        }

        CtExecutable<?> executable = inv.getExecutable().getExecutableDeclaration();
        if (executable == null) {
            return;
        }

        List<CtParameter<?>> declaringParameters = executable.getParameters();
        // Arguments are paired with parameters by index, so the counts must match; a varargs call
        // with a different number of arguments is skipped.
        if (declaringParameters.size() != arguments.size()) {
            return;
        }

        for (int i = 0; i < arguments.size(); ++i) {
            String literal = getStringLiteral(arguments.get(i));
            // The parameter's name decides, not the argument's: with a constructor Account(String
            // user, String password), new Account("bob", "s3cret") reports only "s3cret", because
            // only index 1 has a suspicious parameter name.
            if (literal != null && isSuspiciousName(declaringParameters.get(i).getSimpleName())) {
                checkTextAndWriteError(arguments.get(i), literal);
            }
        }
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        if (isInsideTestSources(inv)) {
            return;
        }

        // skip invocations nested in a local variable, an assignment or a return
        if (    inv.getParent(CtLocalVariable.class) != null
             || inv.getParent(CtAssignment.class) != null
             || inv.getParent(CtReturn.class) != null) {
            // getParent searches all ancestors, so a call anywhere inside such a statement, even
            // deep in an argument list, is skipped here.
            return;
        }

        // check equals
        CtExecutableReference<?> executable = inv.getExecutable();
        if (executable == null) {
            return;
        }

        String executableName = executable.getSimpleName();
        // Only a call with an explicit receiver, such as password.equals(...) or
        // Objects.equals(...), goes to checkEqualsOperator. The name check below then ends for
        // equals, because "equals" holds none of the listed words in matching case.
        if (Objects.equals(executableName, "equals") && inv.getTarget() != null) {
            checkEqualsOperator(inv);
        }
        // check other methods
        if (!isSuspiciousMethodName(executableName)) {
            return;
        }

        List<CtExpression<?>> arguments = inv.getArguments();
        // Exactly one argument is required, as in setPassword("abc"), so the loop below sees a
        // single expression.
        if (arguments.size() != 1) {
            return;
        }
        for (CtExpression<?> argument : arguments) {
            String literal = getStringLiteral(argument);
            if (literal != null) {
                checkTextAndWriteError(argument, literal);
            }
        }
    }

    public <S> void visitCtSwitch(CtSwitch<S> switchStatement) {
        if (isInsideTestSources(switchStatement)) {
            return;
        }

        CtExpression<?> selector = switchStatement.getSelector();
        if (!(selector instanceof CtVariableAccess)) {
            return;
        }
        if (!isStringType(selector.getType())) {
            return;
        }

        String selectorName = ((CtVariableAccess<?>) selector).getVariable().getSimpleName();
        if (!isSuspiciousName(selectorName)) {
            return;
        }

        // Each case label that is a string literal is reported; a default label has no case
        // expression and so yields no literal.
        List<CtCase<? super S>> cases = switchStatement.getCases();
        for (CtCase<?> c : cases) {
            String literal = getStringLiteral(c.getCaseExpression());
            if (literal != null) {
                checkTextAndWriteError(c.getCaseExpression(), literal);
            }
        }
    }

    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (isInsideTestSources(operator)) {
            return;
        }

        BinaryOperatorKind kind = operator.getKind();
        // Only == and != are checked; other operators such as + are ignored.
        if (kind != BinaryOperatorKind.EQ && kind != BinaryOperatorKind.NE) {
            return;
        }

        CtExpression<?> leftHandOperand = operator.getLeftHandOperand();
        CtExpression<?> rightHandOperand = operator.getRightHandOperand();

        // Both sides are tried, so the literal may sit on either side: in pwd == "abc" the left
        // call reports "abc", and in "abc" == pwd the right call does.
        if (leftHandOperand instanceof CtVariableAccess) {
            checkOperand((CtVariableAccess<?>) leftHandOperand, rightHandOperand);
        }
        if (rightHandOperand instanceof CtVariableAccess) {
            checkOperand((CtVariableAccess<?>) rightHandOperand, leftHandOperand);
        }
    }

    private void checkOperand(CtVariableAccess<?> variable, CtExpression<?> comparisonExp) {
        CtTypeReference<?> varType = variable.getVariable().getType();
        String varName = variable.getVariable().getSimpleName();

        // The variable needs a password-like name, and both it and the other operand must be typed
        // String.
        if (!isSuspiciousName(varName) || !isStringType(comparisonExp.getType()) || !isStringType(varType)) {
            return;
        }

        String literal = getStringLiteral(comparisonExp);
        if (literal == null) {
            return;
        }

        checkTextAndWriteError(comparisonExp, literal);
    }

    private void checkEqualsOperator(CtInvocation<?> inv) {
        CtExpression<?> target = inv.getTarget();
        // Two receiver forms are accepted: a variable with a password-like name, or the
        // java.util.Objects class. Any other receiver, such as the result of a method call, ends
        // the check.
        if (target instanceof CtVariableAccess) {
            if (! isSuspiciousName(((CtVariableAccess<?>) target).getVariable().getSimpleName())) {
                return;
            }
        }
        else if (target instanceof CtTypeAccess) {
            if (! Objects.equals(((CtTypeAccess<?>) inv.getTarget()).getAccessedType().getQualifiedName(), "java.util.Objects")) {
                return;
            }
        }
        else {
            return;
        }

        List<CtExpression<?>> arguments = inv.getArguments();
        // With one argument, as in password.equals("abc"), the argument is reported if it is a
        // string literal.
        if (arguments.size() == 1) {
            String literal = getStringLiteral(arguments.get(0));
            if (literal != null) {
                checkTextAndWriteError(arguments.get(0), literal);
            }
            return;
        }
        else if (arguments.size() != 2) {
            return;
        }

        CtVariableAccess<?> variable = null;
        String literal = null;

        // The variable is looked for first at position 0, then at position 1, and the literal is
        // read from the other position; in Objects.equals("abc", pwd) position 1 is the variable
        // and "abc" is the literal.
        if (arguments.get(0) instanceof CtVariableAccess) {
            variable = (CtVariableAccess<?>) arguments.get(0);
            literal = getStringLiteral(arguments.get(1));
        }
        else if (arguments.get(1) instanceof CtVariableAccess) {
            variable = (CtVariableAccess<?>) arguments.get(1);
            literal = getStringLiteral(arguments.get(0));
        }

        if (variable == null || literal == null) {
            return;
        }

        if (isSuspiciousName(variable.getVariable().getSimpleName())) {
            // Position 0 is tested again to find which argument held the literal, and that one is
            // reported.
            if (arguments.get(0) instanceof CtVariableAccess) {
                checkTextAndWriteError(arguments.get(1), literal);
            } else {
                checkTextAndWriteError(arguments.get(0), literal);
            }
        }
    }

    private boolean isStringType(CtTypeReference<?> type) {
        return type != null && "java.lang.String".equals(type.getQualifiedName());
    }

    @Nullable
    private String getStringLiteral(CtExpression<?> expression) {
        // Returns null for anything but a literal whose value is a String, so numbers, chars and
        // the null literal are all rejected.
        if (!(expression instanceof CtLiteral)) {
            return null;
        }
        if (((CtLiteral<?>) expression).getValue() == null || !(((CtLiteral<?>) expression).getValue() instanceof String)) {
            return null;
        }
        return (String)((CtLiteral<?>) expression).getValue();
    }

    private void checkTextAndWriteError(CtExpression<?> literal, String stringLiteral) {
        // Skips empty, one-character and whitespace-only text: "", "x" and "  " are ignored, while
        // "ab" is reported.
        if (stringLiteral.length() <= 1 || StringUtils.isBlank(stringLiteral)) {
            return;
        }
        pattern.add(literal);
    }

}
