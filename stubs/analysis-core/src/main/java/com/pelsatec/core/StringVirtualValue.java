package com.pelsatec.core;

/**
 * Stand-in for the analysis-core abstract string value; no string is known.
 */
public class StringVirtualValue {
  public OptionalStringView singletonValue() {
    return new OptionalStringView();
  }
}
