/*
 * Small collection helpers: pick the smaller of two collections, or build a new list with one
 * element added at either end.
 */
package com.pelsatec.utility;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;

@UtilityClass
public class MoreCollections {

    public static <T extends Collection<?>> T shorter(T left, T right) {
        // On equal sizes the left one is returned.
        return left.size() <= right.size() ? left : right;
    }

    public static <E> List<E> plus(List<E> head, E tail) {
        // The result is unmodifiable and rejects null elements, so a null tail throws
        // NullPointerException.
        return Stream.concat(head.stream(), Stream.of(tail)).collect(Collectors.toUnmodifiableList());
    }

    public static <E> List<E> plus(E head, List<E> tail) {
        return Stream.concat(Stream.of(head), tail.stream()).collect(Collectors.toUnmodifiableList());
    }
}
