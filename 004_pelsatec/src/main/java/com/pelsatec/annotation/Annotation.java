/*
 * Marker type for every annotation, both enum flags and custom objects.
 */
package com.pelsatec.annotation;

public interface Annotation {
}
