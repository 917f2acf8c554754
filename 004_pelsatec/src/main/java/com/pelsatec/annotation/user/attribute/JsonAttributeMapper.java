/*
 * Looks up FlagAnnotation constants by their JSON names, using a table filled once from every
 * constant's jsonName().
 */
package com.pelsatec.annotation.user.attribute;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.user.exception.JsonAnnotationsParseException;

import java.util.HashMap;
import java.util.Map;

public class JsonAttributeMapper {
    private static final Map<String, FlagAnnotation> map =  new HashMap<>();

    static  {
        for (FlagAnnotation annotation : FlagAnnotation.values()) {
            map.put(annotation.jsonName(), annotation);
        }
    }

    /**
     * Matches exactly, without trimming, so a name with surrounding spaces fails here even though
     * of() would accept it.
     */
    public static boolean isMethodAttribute(String string) {
        return map.containsKey(string);
    }

    /**
     * Surrounding whitespace is stripped before lookup, and an unknown name throws
     * JsonAnnotationsParseException.
     */
    public static FlagAnnotation of(String string) {
        string = string.trim();
        if (map.containsKey(string)) {
            return map.get(string);
        }

        throw new JsonAnnotationsParseException("Unknown attribute: " + string);
    }
}
