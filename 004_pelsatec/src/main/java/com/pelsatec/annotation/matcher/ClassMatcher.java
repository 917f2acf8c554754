/*
 * Matcher over type references whose predicate is supplied whole by the caller, such as one from
 * ClassMatcherBuilder.build.
 */
package com.pelsatec.annotation.matcher;

import java.util.function.Predicate;

import spoon.reflect.reference.CtTypeReference;

/**
 * Matcher class for {@link CtTypeReference}.
 */
public class ClassMatcher extends Matcher<CtTypeReference<?>> {

    public ClassMatcher(Predicate<CtTypeReference<?>> predicate) {
        super(predicate);
    }
}
