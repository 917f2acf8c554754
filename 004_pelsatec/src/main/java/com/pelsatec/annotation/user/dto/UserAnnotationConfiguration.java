/*
 * Root of a user annotation configuration, holding the language, the format version and the
 * annotation entries, each of which is validated in turn.
 */
package com.pelsatec.annotation.user.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelsatec.annotation.user.dto.constraint.CustomViolationMessage;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.List;

@JsonIgnoreProperties("$schema")   // The configuration may contain the $schema attribute, ignore it
public class UserAnnotationConfiguration {
    /**
     * Required. The pattern must match the whole value, so only java passes, and the check runs
     * only when the CustomViolationMessage group is requested.
     */
    @NotNull
    @Pattern(regexp = "java",
             message = "An unsupported language for user annotations is specified. " +
                    "Supported languages: 'java'. Current language: '%s'",
             groups = CustomViolationMessage.class
    )
    private String language;

    /**
     * Min and Max both set to 1 admit only version 1.
     */
    @NotNull(message = "Configuration version is missing")
    @Min(value = 1, message = "The specified configuration version is not supported")
    @Max(value = 1, message = "The specified configuration version is not supported")
    private Integer version;

    @NotNull(message = "Annotations must not be null")
    private List<@Valid AnnotationDTO> annotations;


    public String getLanguage() {
        return language;
    }

    /**
     * Unboxes the stored Integer, so a version must be set before this is called.
     */
    public int getVersion() {
        return version;
    }

    public List<AnnotationDTO> getAnnotations() {
        return annotations;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAnnotations(List<AnnotationDTO> annotations) {
        this.annotations = annotations;
    }
}
