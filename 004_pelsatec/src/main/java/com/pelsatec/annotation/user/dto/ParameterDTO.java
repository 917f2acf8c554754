package com.pelsatec.annotation.user.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;

/**
 * One parameter type of a method annotation. The package may be blank, e.g. for primitive types.
 */
public class ParameterDTO {
    @JsonProperty("package")
    private String packageName;

    @JsonProperty("type_name")
    @NotBlank(message = "Parameter type name must not be empty")
    private String typeName;

    public String getPackageName() {
        return packageName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
