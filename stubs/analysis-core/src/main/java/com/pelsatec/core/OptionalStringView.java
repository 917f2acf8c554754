package com.pelsatec.core;

import java.util.NoSuchElementException;

/**
 * Stand-in for the analysis-core optional string constant; the engine knows none.
 */
public class OptionalStringView {
  public boolean isPresent() {
    return false;
  }

  public String get() {
    throw new NoSuchElementException("No value present");
  }

  @Override
  public String toString() {
    return "";
  }
}
