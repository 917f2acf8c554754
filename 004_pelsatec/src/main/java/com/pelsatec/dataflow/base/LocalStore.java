/*
 * Identifies a variable whose values a ContextState tracks, by name.
 */
package com.pelsatec.dataflow.base;

public interface LocalStore {
  String name();
}
