package com.pelsatec.annotation.matcher.builder;

import com.pelsatec.annotation.matcher.Matcher;

import spoon.reflect.declaration.CtElement;

/**
 * Interface that matcher builder classes implement.
 *
 * @param <T> matched element type, subtype of {@link CtElement}.
 */
public interface MatcherBuilder<T extends CtElement> {

    /**
     * @return {@link Matcher} with current selection rules.
     */
    Matcher<T> build();

}
