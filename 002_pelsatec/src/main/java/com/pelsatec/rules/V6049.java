/*
 * Reports a class with no superclass reference that declares exactly one of a public one-argument
 * equals or a public no-argument hashCode. visitCtClass picks out those methods and leaves alone
 * an equals whose only statement is an identity comparison with its parameter or a call to
 * super.equals. Otherwise it reports the declared name, the missing partner's name and the class
 * name. isCompare does the identity test, and the caller tries it with the operands in both
 * orders.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.stream.Collectors;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSuperAccess;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;

/**
 * <p>
 * Classes that define '%s' method must also define '%s' method. Class: '%s'.
 * <p>
 * <p>This diagnostic rule looks for classes that override either <code>equals()</code> or
 * <code>hashCode()</code> but not both.</p>
 */

public class V6049 extends PelsaTecRule {

    private final Pattern rule = new PatternBuilder()
            .setMessage("Classes that define '%s' method must also define '%s' method. Class: '%s'.")
            .setLevel(WarningLevel.LEVEL_3)
            .setSastId("CERT-MET09-J")
            .build();

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
        // Classes whose getSuperclass() is non-null are skipped entirely, so only classes with no
        // superclass reference are ever checked.
        if (ctClass.getSuperclass() != null)
            return;

        // Methods are matched by name and parameter count only, not by parameter type, so an
        // equals(Foo) overload counts the same as equals(Object).
        List<CtMethod<?>> methods = ctClass.getMethods().stream()
                .filter(arg -> arg.isPublic() && ((arg.getSimpleName().equals("equals") && arg.getParameters().size() == 1) || (arg.getSimpleName().equals("hashCode")) && arg.getParameters().isEmpty()))
                .collect(Collectors.toList());

        // Zero matches means neither method exists. Two means both exist, or two equals overloads
        // exist without hashCode. In every such case nothing is reported.
        if (methods.size() != 1) {
            return;
        }

        CtMethod<?> curMethod = methods.get(0);
        String nameFunc2;
        String nameFunc1 = curMethod.getSimpleName();
        if (nameFunc1.equals("equals")) {
            // Only an equals body of exactly one return statement is inspected. With no
            // superclass, both return this == other and return super.equals(other) keep identity
            // equality, which agrees with the inherited hashCode. Any other body falls through to
            // the report.
            if (curMethod.getBody() != null && curMethod.getBody().getStatements().size() == 1) {
                CtStatement statement = curMethod.getBody().getStatements().get(0);
                if (statement instanceof CtReturn) {
                    CtExpression<?> returnedExpression = ((CtReturn<?>) statement).getReturnedExpression();
                    if (returnedExpression instanceof CtBinaryOperator) {
                        CtBinaryOperator<?> binOp = (CtBinaryOperator<?>) returnedExpression;
                        CtExpression<?> left = binOp.getLeftHandOperand();
                        CtExpression<?> right = binOp.getRightHandOperand();
                        CtParameter<?> parameter0 = curMethod.getParameters().get(0);
                        if (binOp.getKind() == BinaryOperatorKind.EQ) {
                            if (isCompare(left, right, parameter0) || isCompare(right, left, parameter0)) {
                                return;
                            }
                        }
                    } else if (returnedExpression instanceof CtInvocation) {
                        CtInvocation<?> invocation = (CtInvocation<?>) returnedExpression;
                        if (invocation.getTarget() instanceof CtSuperAccess && invocation.getExecutable().getSimpleName().equals("equals")) {
                            return;
                        }
                    }
                }
            }
            nameFunc2 = "hashCode";
        } else {
            nameFunc2 = "equals";
        }

        rule.add(ctClass, nameFunc1, nameFunc2, ctClass.getSimpleName());
    }

    /**
     * Matches this on the left and a variable whose simple name equals the parameter's on the
     * right. The caller also tries the operands swapped, so other == this is accepted too.
     */
    private boolean isCompare(CtExpression<?> left, CtExpression<?> right, CtParameter<?> parameter) {
        return left instanceof CtThisAccess && right instanceof CtVariableAccess
                && parameter.getSimpleName().equals(((CtVariableAccess<?>) right).getVariable().getSimpleName());
    }

}
