package com.pelsatec;

import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A value that may be absent, with a fluent chain of steps: each step on an empty box gives an
 * empty box, and a step that yields null empties it.
 */
public final class Box<T> {

    private static final Box<?> EMPTY = new Box<>(null);

    private final T value;

    private Box(T value) {
        this.value = value;
    }

    public static <T> Box<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Box<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Box<T> ofNullable(T value) {
        return value == null ? (Box<T>) EMPTY : new Box<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Box<T> empty() {
        return (Box<T>) EMPTY;
    }

    public <U> Box<U> map(Function<? super T, ? extends U> mapper) {
        return isEmpty() ? empty() : ofNullable(mapper.apply(value));
    }

    public Box<T> filter(Predicate<? super T> predicate) {
        return isEmpty() || predicate.test(value) ? this : empty();
    }

    /**
     * Empty unless the value is an instance of the class.
     */
    public <U> Box<U> safeCast(Class<U> clazz) {
        return clazz.isInstance(value) ? new Box<>(clazz.cast(value)) : empty();
    }

    /**
     * Hands the whole box to a function that makes another box of it.
     */
    public <U> Box<U> swap(Function<Box<T>, Box<U>> function) {
        return function.apply(this);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("Box is empty");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
