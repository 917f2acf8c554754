/*
 * Reports a non-void method, constructor or lambda whose body the data-flow analysis says returns
 * the same value every time. visitCtBlock acts only on a block that is an executable's direct
 * body. It skips void results through isVoidReturnType and then asks
 * getDataFlow().returnsSameValue(), which is queried at the current point of the visit. A lambda
 * counts as void when the interface method it implements returns Void, either directly or through
 * a type parameter bound to Void.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtLambda;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.CtTypeParameter;
import spoon.reflect.reference.CtTypeReference;

/**
 * Warning:
 * It's odd that this method always returns one and the same value.
 * <p>
 * CWE-393: Return of Wrong Status Code.
 */
public class V6014 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("It's odd that this method always returns one and the same value.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(393).build();

    public <T> void visitCtBlock(CtBlock<T> body) {

        // Bodies of if statements, loops and other nested blocks have non-executable parents, so
        // each executable is checked once, at its outermost body.
        if (!(body.getParent() instanceof CtExecutable<?>)) {
            return;
        }

        CtExecutable<?> method = (CtExecutable<?>) body.getParent();
        if (isVoidReturnType(method)) {
            return;
        }

        if (!getDataFlow().returnsSameValue()) {
            return;
        }

        // The warning is attached to the executable, not to its block.
        rule.add(method);
    }

    private boolean isVoidReturnType(CtExecutable<?> method) {
        // A method whose type name, as given by RulesUtils.getTypeName, equals java.lang.Void is
        // treated as void.
        String voidType = "java.lang.Void";
        if (RulesUtils.getTypeName(method.getType()).equals(voidType)) {
            return true;
        }

        if (method instanceof CtLambda<?>) {
            CtLambda<?> lambda = (CtLambda<?>) method;

            // The functional interface method the lambda implements; when it can't be resolved,
            // the lambda is treated as non-void.
            CtMethod<?> overriddenMethod = lambda.getOverriddenMethod();
            if (overriddenMethod == null) {
                return false;
            }

            if (overriddenMethod.getType().getQualifiedName().equals(voidType)) {
                return true;
            }

            // Handles an interface method whose return type is a type parameter. For
            // Function<String, Void>, apply returns R, the second formal parameter, so index 1 is
            // read from the lambda's arguments <String, Void> and gives Void.
            if (method.getType() != null && overriddenMethod.getParent() instanceof CtType<?>) {
                List<CtTypeReference<?>> args = method.getType().getActualTypeArguments();

                CtType<?> parent = (CtType<?>) overriddenMethod.getParent();
                int index = 0;
                for (CtTypeParameter param : parent.getFormalCtTypeParameters()) {
                    if (overriddenMethod.getType().getSimpleName().equals(param.getSimpleName())) {
                        // The size check gives false when the lambda's type carries fewer
                        // arguments than the parameter's position, as with a raw type.
                        return args.size() > index && RulesUtils.getTypeName(args.get(index)).equals(voidType);
                    }
                    index++;
                }
            }
        }

        return false;

    }
}
