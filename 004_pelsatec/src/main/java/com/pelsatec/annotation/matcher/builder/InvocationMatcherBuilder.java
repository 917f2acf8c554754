package com.pelsatec.annotation.matcher.builder;

import com.pelsatec.annotation.matcher.ClassMatcher;
import com.pelsatec.annotation.matcher.ExecutableMatcher;
import com.pelsatec.annotation.matcher.InvocationMatcher;

import spoon.reflect.code.CtAbstractInvocation;

/**
 * Builder class for {@link InvocationMatcher}.
 * <p>
 * It delegates the matching of the invoked executable to an {@link ExecutableMatcherBuilder}.
 */
public class InvocationMatcherBuilder implements MatcherBuilder<CtAbstractInvocation<?>> {

    /**
     * All configuration lives in the executable builder. This class only wraps what that builder
     * produces.
     */
    private ExecutableMatcherBuilder executableMatcherBuilder;

    /**
     * Name-only form: invocations of that name on any declaring type match.
     */
    public InvocationMatcherBuilder(String methodName) {
        this.executableMatcherBuilder = new ExecutableMatcherBuilder(methodName);
    }

    public InvocationMatcherBuilder(ClassMatcher classPredicate, String... methodName) {
        this.executableMatcherBuilder = new ExecutableMatcherBuilder(classPredicate, methodName);
    }

    /**
     * @return {@link InvocationMatcherBuilder}, such that all method with same class and name specified matches the builder.
     */
    public InvocationMatcherBuilder anyParameters() {
        this.executableMatcherBuilder = this.executableMatcherBuilder.anyParameters();
        return this;
    }

    /**
     * @param types full names of parameter types to match.
     * @return this {@link InvocationMatcherBuilder}; repeated calls add alternative parameter lists.
     */
    public InvocationMatcherBuilder parameters(String... types) {
        this.executableMatcherBuilder = this.executableMatcherBuilder.parameters(types);
        return this;
    }

    /**
     * @return the underlying {@link ExecutableMatcherBuilder} with current classes, methods and parameters.
     */
    public ExecutableMatcherBuilder matchExecutables() {
        // Returns the live delegate. Changes made through it also affect what this builder's
        // build() produces.
        return executableMatcherBuilder;
    }

    /**
     * @return {@link InvocationMatcher} encapsulating {@code class-methodName} combination.
     */
    @Override
    public InvocationMatcher build() {
        // Throws if neither parameters nor anyParameters was called.
        var executableMatcher = this.executableMatcherBuilder.build();
        return new InvocationMatcher(executableMatcher);
    }

    @Override
    public String toString() {
        return executableMatcherBuilder.toString();
    }
}
