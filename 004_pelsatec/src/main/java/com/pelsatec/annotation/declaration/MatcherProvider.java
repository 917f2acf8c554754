/*
 * Collects matcher builders from the fields marked @AnnotationMatcher on each bound class marked
 * @AnnotationDeclaration, grouped by name. A field's group is its own annotation value, or the
 * class value when the field's value is empty. An empty group from both, or a marked class with no
 * marked fields, fails with IllegalStateException. Each call to get rebuilds the map from the
 * injector, so declaration classes must be bound to be found.
 */
package com.pelsatec.annotation.declaration;

import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.pelsatec.annotation.declaration.annotation.AnnotationDeclaration;
import com.pelsatec.annotation.declaration.annotation.AnnotationMatcher;
import com.pelsatec.annotation.matcher.builder.MatcherBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class MatcherProvider implements Provider<Map<String, List<MatcherBuilder<?>>>> {

    private final Injector injector;

    @Inject
    public MatcherProvider(Injector injector) {
        this.injector = injector;
    }

    @Override
    public Map<String, List<MatcherBuilder<?>>> get() {
        Map<String, List<MatcherBuilder<?>>> map = new HashMap<>();
        Map<Key<?>, Binding<?>> allBindings = injector.getAllBindings();

        for (Binding<?> binding : allBindings.values()) {
            // Only the raw type of each binding key is checked for the marker, so a generic key is
            // tested against its erased class.
            TypeLiteral<?> typeLiteral = binding.getKey().getTypeLiteral();
            Class<?> clazz = typeLiteral.getRawType();

            if (!clazz.isAnnotationPresent(AnnotationDeclaration.class)) {
                continue;
            }

            AnnotationDeclaration declaration = clazz.getAnnotation(AnnotationDeclaration.class);
            // The instance comes from the injector, so field values reflect whatever scope and
            // injection that binding applies.
            Object instance = injector.getInstance(binding.getKey());

            List<Field> fields = Stream.of(clazz.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(AnnotationMatcher.class))
                .collect(Collectors.toList());
            if (fields.isEmpty()) {
                throw new IllegalStateException(
                    "Declaration class for annotations does not contain a single field annotated with @AnnotationMatcher");
            }
            fields.forEach(field -> {
                field.setAccessible(true);
                try {
                    MatcherBuilder<?> matcher = (MatcherBuilder<?>) field.get(instance);
                    AnnotationMatcher annotation = field.getAnnotation(AnnotationMatcher.class);
                    // Example: field value "" with class value "io" puts the matcher in group
                    // "io"; field value "net" overrides it with "net".
                    String group = Optional.of(annotation.value())
                        .filter(StringUtils::isNotEmpty)
                        .orElse(declaration.value());
                    if (StringUtils.isEmpty(group)) {
                        throw new IllegalStateException(String.format("No group specified in both @AnnotationDeclaration and @AnnotationMatcher for field %s", field.getName()));
                    }
                    // Several fields or classes may share a group name; their builders are
                    // appended to one list for that name.
                    map.computeIfAbsent(group, ignore -> new ArrayList<>()).add(matcher);
                }catch (IllegalAccessException e) {
                    // Rethrown unchecked because the forEach lambda cannot throw the checked
                    // exception.
                    throw new RuntimeException(e);
                }
            });
        }

        return map;
    }
}
