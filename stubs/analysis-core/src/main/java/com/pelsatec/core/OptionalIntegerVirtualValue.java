package com.pelsatec.core;

import java.util.NoSuchElementException;

/**
 * Stand-in for the analysis-core optional integer value (a reference's length); none is known.
 */
public class OptionalIntegerVirtualValue {
  public boolean isPresent() {
    return false;
  }

  public IntegerVirtualValue get() {
    throw new NoSuchElementException("No value present");
  }
}
