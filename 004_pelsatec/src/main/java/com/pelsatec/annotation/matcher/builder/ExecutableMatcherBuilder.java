package com.pelsatec.annotation.matcher.builder;

import com.pelsatec.annotation.matcher.ClassMatcher;
import com.pelsatec.annotation.matcher.ExecutableMatcher;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

/**
 * Builder class for {@link ExecutableMatcher}.
 * <p>
 * Executables are matched by name and, when a {@link ClassMatcher} is given, by their declaring type.
 */
public class ExecutableMatcherBuilder implements MatcherBuilder<CtExecutableReference<?>> {

    /**
     * parameters() recognises an earlier anyParameters call by the identity of this constant.
     */
    private static final Predicate<CtExecutableReference<?>> ANY_PARAMETERS = ctMethod -> true;

    /**
     * Classes in which matching executables may be declared or called.
     */
    private final ClassMatcher classMatcher;

    /**
     * Predicate matching the executable name and, if a class matcher is given, its declaring type.
     * It is combined with the parameters predicate for the returned built object {@link ExecutableMatcher}.
     */
    private final Predicate<CtExecutableReference<?>> predicate;

    /**
     * Set when {@code parameters} or {@code anyParameters} is called.
     */
    private Predicate<CtExecutableReference<?>> parametersPredicate;

    /**
     * A method name provided in {@link Matcher#ofMethod(String) ofMethod()} or other method on method matcher creation.
     */
    private final String[] methodName;

    /**
     * Name-only form: any declaring type matches, including executables without one.
     */
    public ExecutableMatcherBuilder(String methodName) {
        this.classMatcher = new ClassMatcher((type) -> true);
        this.predicate = ctExecutable -> ctExecutable.getSimpleName().equals(methodName);
        this.methodName = new String[]{methodName};
    }

    /**
     * Matches any of the given names, and only when the declaring type is known and accepted by
     * classMatcher. With no names given, nothing matches.
     */
    public ExecutableMatcherBuilder(ClassMatcher classMatcher, String... methodName) {
        this.classMatcher = classMatcher;
        this.predicate = ctExecutable -> {
            CtTypeReference<?> declaringType = ctExecutable.getDeclaringType();
            String executableName = ctExecutable.getSimpleName();
            if (declaringType != null) {
                return StringUtils.equalsAny(executableName, methodName) && this.classMatcher.matches(declaringType);
            }
            return false;
        };
        this.methodName = methodName;
    }

    /**
     * @return {@link ExecutableMatcherBuilder}, such that all method with same class and name specified matches the builder.
     */
    public ExecutableMatcherBuilder anyParameters() {
        // Throws when called after parameters() or called a second time.
        if (parametersPredicate != null) {
            throw new IllegalStateException("Cannot use 'anyParameters' when parameters are already specified.");
        }
        parametersPredicate = ANY_PARAMETERS;
        return this;
    }

    /**
     * @param types full names of parameter types to match.
     * @return this {@link ExecutableMatcherBuilder}; repeated calls add alternative parameter lists.
     */
    public ExecutableMatcherBuilder parameters(String... types) {
        if (Objects.equals(this.parametersPredicate, ANY_PARAMETERS)) {
            throw new IllegalStateException("Cannot add parameter matching after 'anyParameters'.");
        }

        var newPredicate = (Predicate<CtExecutableReference<?>>) ctExecutable -> {
            List<CtTypeReference<?>> parameters = ctExecutable.getParameters();
            int parametersSize = parameters.size();
            // The number of parameters must match exactly. For example, parameters("int", "<any>")
            // matches foo(int, String) but not foo(int).
            if (types.length != parametersSize) {
                return false;
            }
            for (int i = 0; i < types.length; i++) {
                String type = types[i];
                // "<any>" skips the type check at this position only. It still counts toward the
                // number of parameters.
                if (type.equals("<any>")) { //any param
                    continue;
                }
                var parameter = parameters.get(i);
                // The name is resolved in the parameter's factory and compared with equals, so it
                // must be a full type name such as "java.lang.String".
                CtTypeReference<Object> typeReference = parameter.getFactory().Type().createReference(type);
                if (!parameter.equals(typeReference)) {
                    return false;
                }
            }
            return true;
        };

        if (this.parametersPredicate == null) {
            this.parametersPredicate = newPredicate;
        } else {
            // Later lists are OR-ed. For example, parameters("int") followed by parameters("long")
            // matches either overload.
            this.parametersPredicate = this.parametersPredicate.or(newPredicate);
        }
        return this;
    }

    /**
     * @return {@link ExecutableMatcher} with current selection rules.
     */
    @Override
    public ExecutableMatcher build() {
        // An explicit choice is required, so a matcher cannot silently ignore parameters.
        if (parametersPredicate == null) {
            throw new IllegalStateException("Method matcher requires specifying parameters. Use anyParameters() if they don't matter.");
        }
        // The name and class rule and the parameter rule must both hold.
        var finalPredicate = this.predicate.and(parametersPredicate);
        return new ExecutableMatcher(classMatcher, finalPredicate);
    }

    @Override
    public String toString() {
        return String.format("Methods: %s", Arrays.toString(methodName));
    }
}
