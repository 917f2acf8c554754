package com.pelsatec.core;

import java.util.NoSuchElementException;

/**
 * Stand-in for the analysis-core optional abstract string value; the engine knows none.
 */
public class OptionalStringVirtualValue {
  public boolean isPresent() {
    return false;
  }

  public StringVirtualValue get() {
    throw new NoSuchElementException("No value present");
  }
}
