/*
 * Walks the Spoon model of source code through two static helpers that share no state. One climbs
 * parent links from an element to the nearest ancestor of a requested class and stops at an
 * optional bound. The other decides whether an expression's static type, or its first explicit
 * cast, is a subtype of any of the named types.
 */
package com.pelsatec.dataflow.utility;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;

public class AnalyzerCopied {
    /**
     * The start element is tested first, so it is returned when it already has the requested
     * class. A bound is tested only after the class test, so a bound of that class is still
     * returned, and the search never climbs above the bound. With a null bound the climb runs
     * until the parent is null.
     */
    @Nullable
    public static <T> T getParentBounded(@Nullable CtElement element, @Nullable CtElement bound, @NotNull Class<T> clazz) {
        while (element != null) {
            if (clazz.isInstance(element)) {
                //noinspection unchecked
                return (T) element;
            } else if (element == bound) {
                return null;
            } else {
                element = element.getParent();
            }
        }

        return null;
    }

    /**
     * Returns false for a null expression, null names, an unknown type or a type parameter. An
     * empty names array also gives false.
     */
    public static boolean isSubtypeOf(CtExpression<?> argument, String... types) {
        if (argument == null || types == null) {
            return false;
        }

        if (argument.getType() == null || argument.getType() instanceof CtTypeParameterReference) {
            return false;
        }

        // an explicit cast takes precedence over the expression's own type
        CtTypeReference<?> argumentType = argument.getTypeCasts().isEmpty() ? argument.getType() : argument.getTypeCasts().get(0);
        if (argumentType == null) {
            return false;
        }

        // Boxing both sides lets primitives match wrapper hierarchies: an int expression tested
        // against "java.lang.Number" boxes to Integer, which is a subtype of Number, so the result
        // is true.
        return Stream.of(types).anyMatch(x -> argumentType.box()
                .isSubtypeOf(argument.getFactory().Type().createReference(x).box()));
    }
}
