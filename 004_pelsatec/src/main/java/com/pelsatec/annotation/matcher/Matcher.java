package com.pelsatec.annotation.matcher;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.reflect.TypeToken;
import com.pelsatec.annotation.matcher.builder.ClassMatcherBuilder;
import com.pelsatec.annotation.matcher.builder.InvocationMatcherBuilder;

import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtElement;

/**
 * Matching entry point class with methods to initialize {@link MatcherBuilder}.
 * Actual matches class and others inside are build stepwise with {@link MatcherBuilder} instances.
 *
 * @param <T> matched element type, subtype of {@link CtElement}.
 */
public class Matcher<T extends CtElement> {

    private final Class<?> type;
    protected final Predicate<T> predicate;

    /**
     * The cache is never evicted, and the same builder is returned for the same name. Calling
     * includeSubtypes on it changes what every later ofClass(name) caller builds.
     */
    private static Cache<String, ClassMatcherBuilder> cache;

    static {
        cache = CacheBuilder.newBuilder().build();
    }

    @SuppressWarnings("serial")
    public Matcher(Predicate<T> predicate) {
        this.predicate = predicate;
        // Resolves T from the runtime subclass. For a plain Matcher, T stays unresolved and its
        // raw type is the bound CtElement, so the check accepts any element.
        this.type = new TypeToken<T>(getClass()) {}.getRawType();
    }

    /**
     * @param className fully qualified name of a class.
     * @return cached {@link ClassMatcherBuilder} for this class name
     */
    public static ClassMatcherBuilder ofClass(String className) {
        try {
            // Cache.get wraps loader failures in ExecutionException, which is rethrown unchecked
            // here.
            return cache.get(className, () -> new ClassMatcherBuilder(className));
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param clazz a classname declared with '.class' syntax
     * @return new {@link ClassMatcherBuilder}
     */
    public static ClassMatcherBuilder ofClass(Class<?> clazz) {
        // Unlike the String overload, this builder is not cached and each call returns a new one.
        // getCanonicalName is null for local and anonymous classes, so the name check then never
        // succeeds.
        return new ClassMatcherBuilder(clazz.getCanonicalName());
    }

    /**
     * @param methodName method name as it is declared in a source file.
     * @return new {@link InvocationMatcherBuilder}
     */
    public static InvocationMatcherBuilder ofMethod(String methodName) {
        return new InvocationMatcherBuilder(methodName);
    }

    /**
     * @param e {@link CtElement subtype} to be tested against the constructed matching logic.
     * @return true if element matches the matching rules
     */
    public boolean matches(@NotNull T e) {
        // Elements of another runtime type that arrive through raw or unchecked calls get false
        // instead of reaching the predicate.
        if (type.isAssignableFrom(e.getClass())) {
            return predicate.test(e);
        }
        return false;
    }
}
