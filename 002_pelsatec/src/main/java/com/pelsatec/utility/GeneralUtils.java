package com.pelsatec.utility;

import java.util.List;
import java.util.stream.Collectors;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * The object as the class, or null when it is not an instance of it.
     */
    public static <T> T safeCast(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * The elements of the first list that the second list also holds, in the first list's order.
     */
    public static <T> List<T> getListIntersection(List<T> first, List<T> second) {
        return first.stream().filter(second::contains).collect(Collectors.toList());
    }
}
