package com.pelsatec.annotation.matcher;

import spoon.reflect.code.CtAbstractInvocation;

/**
 * Matcher class for {@link CtAbstractInvocation}.
 */
public class InvocationMatcher extends Matcher<CtAbstractInvocation<?>> {

    private final ExecutableMatcher executableMatcher;

    public InvocationMatcher(ExecutableMatcher executableMatcher) {
        // Tests only the invoked executable, so all name, class and parameter rules live in the
        // ExecutableMatcher.
        super(exe -> executableMatcher.matches(exe.getExecutable()));

        this.executableMatcher = executableMatcher;
    }

    /**
     * @return {@link ClassMatcher} of a declaring type of this invocation.
     */
    public ClassMatcher getClassMatcher() {
        return executableMatcher.getClassMatcher();
    }
}
