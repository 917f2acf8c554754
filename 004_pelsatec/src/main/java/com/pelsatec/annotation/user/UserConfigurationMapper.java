/*
 * Turns a parsed user configuration into annotation builders. Each method entry becomes a
 * MethodAnnotationBuilder for its qualified class, method name and parameter list. That builder
 * carries the flags named in both the entry's own attributes and its return attributes. The
 * builders produced by finish() are gathered into one list. Entries of any other annotation kind
 * are skipped.
 */
package com.pelsatec.annotation.user;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.builder.MethodAnnotationBuilder;
import com.pelsatec.annotation.user.attribute.JsonAttributeMapper;
import com.pelsatec.annotation.user.dto.AnnotationDTO;
import com.pelsatec.annotation.user.dto.MethodAnnotationDTO;
import com.pelsatec.annotation.user.dto.ParameterDTO;
import com.pelsatec.annotation.user.dto.UserAnnotationConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class UserConfigurationMapper {
    public List<AnnotationBuilder<?, ?>> map(UserAnnotationConfiguration configuration) {
        List<AnnotationBuilder<?, ?>> annotations = new ArrayList<>();

        for (AnnotationDTO annotation : configuration.getAnnotations()) {
            if (!(annotation instanceof MethodAnnotationDTO)) {
                continue;
            }

            MethodAnnotationDTO methodAnnotation = (MethodAnnotationDTO) annotation;
            // For example, package a.b and type C give a.b.C.
            String qualifiedTypeName = methodAnnotation.getPackageName() + "." + methodAnnotation.getTypeName();
            List<ParameterDTO> parameters = methodAnnotation.getParameters();
            // Names unknown to JsonAttributeMapper are dropped by the filter rather than reaching
            // of(), which would throw.
            List<FlagAnnotation> returnFlags = methodAnnotation
                    .getReturnDeclaration().getAttributes().stream()
                    .filter(JsonAttributeMapper::isMethodAttribute)
                    .map(JsonAttributeMapper::of)
                    .collect(Collectors.toList());
            List<FlagAnnotation> flags = methodAnnotation.getAttributes().stream()
                    .filter(JsonAttributeMapper::isMethodAttribute)
                    .map(JsonAttributeMapper::of)
                    .collect(Collectors.toList());
            // Method flags come first and return flags are appended, forming a single list for the
            // builder.
            flags.addAll(returnFlags);

            MethodAnnotationBuilder builder = AnnotationBuilder.ofClass(qualifiedTypeName)
                    .ofMethod(methodAnnotation.getMethodName());
            // A null list selects anyParameters(), and an empty list calls parameters() with no
            // names. Otherwise the listed type names are passed in order.
            if (parameters == null) {
                builder = builder.anyParameters();
            }
            else if (parameters.isEmpty()) {
                builder = builder.parameters();
            }
            else {
                // Package and type are joined with a dot, skipping blank parts. For example,
                // java.lang with String gives java.lang.String, while a blank package with int
                // gives just int.
                List<String> parametersName = parameters.stream()
                        .map(parameter ->
                                Stream.of(parameter.getPackageName(), parameter.getTypeName())
                                    .filter(StringUtils::isNotBlank)
                                    .collect(Collectors.joining("."))
                        )
                        .collect(Collectors.toList());
                builder = builder.parameters(parametersName.toArray(new String[0]));
            }

            List<AnnotationBuilder<?, ?>> matcher = builder
                    .flags(flags)
                    .finish();

            annotations.addAll(matcher);
        }

        return annotations;
    }
}
