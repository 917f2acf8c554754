/*
 * Catch-all for annotation entries whose type is missing or unrecognised. Their other keys are
 * ignored, and the mapper skips these entries.
 */
package com.pelsatec.annotation.user.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnrecognizedAnnotationDTO extends AnnotationDTO {
}
