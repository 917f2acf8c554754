package com.pelsatec.annotation.matcher.builder;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.pelsatec.annotation.matcher.ClassMatcher;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.reference.CtTypeReference;
import spoon.support.SpoonClassNotFoundException;

/**
 * Builder class for {@link ClassMatcher}.
 * <p>
 * It supports types traced directly, with a method <i>includeSubtypes</i>. Supported subtypes are:
 * <ul>
 * <li>Subclasses (direct and indirect).</li>
 * <li>Classes implementing an interface (direct or indirect by class inheritance).</li>
 * <li>Subinterfaces (direct and indirect).</li>
 * </ul>
 * <p>
 * It also allows transiting to a {@link InvocationMatcherBuilder} by calling <i>ofMethod</i> and specifying method names to trace.
 */
public class ClassMatcherBuilder implements MatcherBuilder<CtTypeReference<?>> {

    /**
     * A class name provided in {@link Matcher#ofClass(Class)} or other method on class matcher creation.
     */
    private final String className;

    /**
     * Predicate of this instance. It is initialized in constructor with direct class comparison.
     * That predicate can be changed later, however, and must be used for the returned built object {@link ClassMatcher}.
     */
    private Predicate<CtTypeReference<?>> classPredicate;

    /**
     * By default only an exact qualified-name match counts.
     */
    public ClassMatcherBuilder(String className) {
        this.className = className;
        classPredicate = ctClass -> ctClass.getQualifiedName().equals(className);
    }

    /**
     * @param methodNames names of methods to match.
     * @return new {@link InvocationMatcherBuilder} to specify details like parameter types and go deeper in building method matcher.
     */
    public InvocationMatcherBuilder ofMethod(String... methodNames) {
        // The class matcher is built at this moment, so includeSubtypes must be called before
        // ofMethod to take effect.
        return new InvocationMatcherBuilder(build(), methodNames);
    }

    /**
     * Switches to subtype matching, so that the built {@link ClassMatcher} also matches {@link CtTypeReference}s
     * of subtypes of the configured class. Results are cached per type reference.
     *
     * @return {@link ClassMatcherBuilder}
     */
    public ClassMatcherBuilder includeSubtypes() {
        // Each call creates a new unbounded cache keyed by CtTypeReference equality. Results live
        // as long as the built matcher.
        CacheLoader<CtTypeReference<?>, Boolean> loader = new CacheLoader<CtTypeReference<?>, Boolean>() {

            @Override
            @NotNull
            public Boolean load(@NotNull CtTypeReference<?> ctClass) {
                try {
                    // The erasure is taken only when the declaration is in the model. Otherwise
                    // the reference is compared as given.
                    CtTypeReference<?> typeErasure = (ctClass.getDeclaration() != null) ? ctClass.getTypeErasure() : ctClass;
                    // The reference is created in the element's own factory so that equals and the
                    // subtype checks work within the same model.
                    CtTypeReference<Object> type = ctClass.getFactory().Type().createReference(className);
                    if (type.equals(typeErasure)) {
                        return true;
                    }
                    if (type.isInterface()) {
                        // Direct super-interfaces of the original reference are checked before the
                        // full hierarchy walk.
                        if (ctClass.getSuperInterfaces().contains(type)) {
                            return true;
                        }
                        return typeErasure.isSubtypeOf(type);
                    } else {
                        // Direct superclass match by qualified name, checked before the full
                        // hierarchy walk.
                        if (typeErasure.getSuperclass() != null && typeErasure.getSuperclass().getQualifiedName().equals(type.getQualifiedName())) {
                            return true;
                        }
                        // Primitives never count as subtypes of a class.
                        if (ctClass.isPrimitive()) {
                            return false;
                        }
                        return typeErasure.isSubtypeOf(type);
                    }
                } catch (SpoonClassNotFoundException e) {
                    return false;
                }
            }
        };
        LoadingCache<CtTypeReference<?>, Boolean> cache = CacheBuilder.newBuilder().build(loader);
        // Replaces the exact-name predicate entirely. getUnchecked rethrows any other loader
        // exception unchecked.
        classPredicate = cache::getUnchecked;
        return this;
    }

    /**
     * @return {@link ClassMatcher} with current selection rules.
     */
    @Override
    public ClassMatcher build() {
        return new ClassMatcher(classPredicate);
    }
}
