/*
 * Wraps a supplier so its value is computed on the first get and then served from a cache; of and
 * map build such wrappers without evaluating anything.
 */
package com.pelsatec;

import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class Lazy<T> implements Supplier<T> {
    @NotNull
    public static <T> Lazy<T> of(@NotNull T value) {
        return new Lazy<>(() -> value);
    }

    @NotNull
    public static <T> Lazy<T> of(@NotNull Supplier<T> fn) {
        return new Lazy<>(fn);
    }

    public Lazy(@NotNull Supplier<T> fn) {
        mFunction = fn;
    }

    @NotNull
    public <U> Lazy<U> map(@NotNull Function<? super T, U> fn) {
        return new Lazy<>(
                () -> fn.apply(get())
        );
    }

    @Override
    public T get() {
        // The flag is set before the supplier runs, so a supplier that throws is never called
        // again and later calls return null.
        if (!mHasResult) {
            mHasResult = true;
            mResult = mFunction.get();
        }
        return mResult;
    }

    private T mResult = null;
    private boolean mHasResult = false;
    private final Supplier<T> mFunction;
}
