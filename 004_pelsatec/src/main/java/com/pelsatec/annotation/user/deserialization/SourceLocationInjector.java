/*
 * Jackson injectable-value source for fields marked @JacksonInject. It fills JsonLocation fields
 * with the position in the input where the enclosing object starts, so each DTO can report where
 * it was declared.
 */
package com.pelsatec.annotation.user.deserialization;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.io.ContentReference;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.JavaType;

public class SourceLocationInjector extends InjectableValues {
    @Override
    public Object findInjectableValue(
            Object valueId,
            DeserializationContext ctxt,
            BeanProperty forProperty,
            Object beanInstance
    ) {
        JavaType propertyType = forProperty.getType();
        // Injected properties of any other type receive null.
        if (!propertyType.hasRawClass(JsonLocation.class)) {
            return null;
        }
        JsonParser parser = ctxt.getParser();
        // The start location is built from the current parsing context, using the content
        // reference taken from the current token so that the source is kept in the result.
        ContentReference contentReference = parser.currentTokenLocation().contentReference();
        return parser.getParsingContext().startLocation(contentReference);
    }
}
