/*
 * Describes one method entry of the user configuration. It holds the declaring type's package and
 * name, the method name, an optional parameter list, the method attributes and a nested returns
 * block. Jackson fills it from the keys package, type_name, method_name, params, attributes and
 * returns. Bean Validation requires the three names to be non-blank. It validates each parameter
 * and the returns block, and checks each attribute string against MethodAttribute.
 */
package com.pelsatec.annotation.user.dto;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.core.JsonLocation;
import com.pelsatec.annotation.user.dto.constraint.MethodAttribute;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MethodAnnotationDTO extends AnnotationDTO {
    @JsonProperty("package")
    @NotBlank(message = "Package name must not be empty")
    private String packageName;

    @JsonProperty("type_name")
    @NotBlank(message = "Type name must not be empty")
    private String typeName;

    @JsonProperty("method_name")
    @NotBlank(message = "Method name must not be empty")
    private String methodName;

    /**
     * Stays null when params is absent, which the mapper treats differently from an empty list.
     */
    @JsonProperty("params")
    @Nullable
    private List<@Valid ParameterDTO> parameters;

    /**
     * An explicit null in the input becomes an empty list, and an absent key keeps the empty
     * default.
     */
    @JsonProperty("attributes")
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    @NotNull
    private List<@MethodAttribute String> attributes = List.of();

    /**
     * Defaults to an empty Return when returns is absent, so its attributes can be read without a
     * null check.
     */
    @JsonProperty("returns")
    @Valid
    private Return returnDeclaration = new Return();


    public String getPackageName() {
        return packageName;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getMethodName() {
        return methodName;
    }

    public Return getReturnDeclaration() {
        return returnDeclaration;
    }

    @Nullable
    public List<ParameterDTO> getParameters() {
        return parameters;
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setReturnDeclaration(Return returnDeclaration) {
        this.returnDeclaration = returnDeclaration;
    }

    public void setParameters(@Nullable List<ParameterDTO> parameters) {
        this.parameters = parameters;
    }

    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }


    /**
     * The returns block. Its start position is injected, and its attributes follow the same null
     * and default handling as the method's own.
     */
    public static class Return implements Locatable {
        @JacksonInject
        private JsonLocation annotationLocation;

        @JsonProperty("attributes")
        @JsonSetter(nulls = Nulls.AS_EMPTY)
        @NotNull
        private List<@MethodAttribute String> attributes = List.of();


        public List<String> getAttributes() {
            return attributes;
        }

        public void setAttributes(List<String> attributes) {
            this.attributes = attributes;
        }

        @org.jetbrains.annotations.NotNull
        @Override
        public JsonLocation jsonLocation() {
            return annotationLocation;
        }
    }
}
