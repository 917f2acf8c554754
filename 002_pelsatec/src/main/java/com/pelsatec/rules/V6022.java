/*
 * Reports a parameter handed over by V6021 as unused in its method or constructor body. No warning
 * is given when the parameter is suppressed or its executable is excluded. Exclusion is looked up
 * in excludedMethods by computeIfAbsent, keyed by the parameter's parent.
 */
package com.pelsatec.rules;

import com.pelsatec.rules.annotation.SecondaryRule;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;

import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;

@SecondaryRule
public class V6022 extends PelsaTecRule {

    /**
     * Level 2 for methods; the constructor pattern sets no level.
     */
    private final Pattern methodRule = new PatternBuilder()
            .setMessage("Parameter is not used inside method body.")
            .setExtendedMessage("Parameter '%s' is not used inside method body.")
            .setLevel(WarningLevel.LEVEL_2)
            .setSastId("CERT-MSC56-J")
            .build();

    private final Pattern constructorRule = new PatternBuilder()
            .setMessage("Parameter is not used inside constructor body.")
            .setExtendedMessage("Parameter '%s' is not used inside constructor body.")
            .setSastId("CERT-MSC56-J")
            .build();

    /**
     * This set contains methods (sub-tree nodes) which does not have any statements or
     * implicit statement, like
     *   public int foo(int unused) {}
     */
    private final MethodInformation<Boolean> excludedMethods = new MethodInformation<>();

    /**
     * Is the method excluded from examination (stubs, interfaces, instance methods (without static and private
     * modifiers and not main method)).
     */
    private boolean isExcluded(CtExecutable<?> executable) {
        // Bodies that are empty, hold only an implicit statement, or end in a throw count as
        // stubs; for example, "int foo(int x) { throw new UnsupportedOperationException(); }" is
        // excluded.
        if (executable != null && executable.getBody() != null) {
            List<CtStatement> statements = executable.getBody().getStatements();
            if (statements == null || statements.isEmpty() ||
                    (statements.size() == 1 && statements.get(0).isImplicit())) {
                return true;
            }

            if (statements.get(statements.size() - 1) instanceof CtThrow) {
                return true;
            }
        }

        // Among methods, only static or private ones are checked, and a one-parameter main is
        // excluded as well.
        if (executable instanceof CtMethod<?>) {
            CtMethod<?> method = (CtMethod<?>) executable;
            if (!(method.isStatic() || method.isPrivate())) {
                return true;
            }

            if (method.getSimpleName().equals("main") &&
                    method.getParameters().size() == 1) {
                return true;
            }

             // A method body with no variable access, constructor call or invocation is also
             // excluded.
             return executable.getBody().getElements(
                    e -> {
                        // note: even intra-class calls we do not check
                        return e instanceof CtVariableAccess ||
                                e instanceof CtConstructorCall ||
                                e instanceof CtInvocation;
                    }
            ).isEmpty();
        }
        // Reached by constructors and other non-method executables with a non-stub body, and by a
        // null executable.
        return false;
    }

    public void apply(CtParameter<?> parameter) {
        if (isSuppressed("unused", "unusedArgument", "UnusedParameters", "UnusedDeclaration")) return;
        if (isSuppressed(parameter, "unused", "unusedArgument", "UnusedParameters", "UnusedDeclaration")) return;
        if (excludedMethods.computeIfAbsent(parameter.getParent(), this::isExcluded)) return;

        // Parents that are neither a method nor a constructor, such as lambdas, get no warning.
        if (parameter.getParent() instanceof CtMethod<?>) {
            methodRule.add(parameter, parameter.getSimpleName());
        } else if (parameter.getParent() instanceof CtConstructor<?>) {
            // TODO: make constructor rule as suppressable
            constructorRule.add(parameter, parameter.getSimpleName());
        }
    }

}
