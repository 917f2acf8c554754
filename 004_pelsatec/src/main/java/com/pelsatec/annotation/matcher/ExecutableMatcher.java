package com.pelsatec.annotation.matcher;

import java.util.function.Predicate;

import spoon.reflect.reference.CtExecutableReference;

/**
 * Matcher class for {@link CtExecutableReference}.
 */
public class ExecutableMatcher extends Matcher<CtExecutableReference<?>> {

    /**
     * Kept beside the predicate so callers can reach the declaring-type matcher. The predicate may
     * already apply it itself.
     */
    protected final ClassMatcher classMatcher;

    public ExecutableMatcher(ClassMatcher classMatcher, Predicate<CtExecutableReference<?>> predicate) {
        super(predicate);

        this.classMatcher = classMatcher;
    }

    /**
     * @return {@link ClassMatcher} of a declaring type of this executable.
     */
    public ClassMatcher getClassMatcher() {
        return classMatcher;
    }
}
