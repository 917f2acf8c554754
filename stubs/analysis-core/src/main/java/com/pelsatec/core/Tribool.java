package com.pelsatec.core;

/**
 * Stand-in for the analysis-core library's three-valued truth.
 */
public enum Tribool {
  False,
  True,
  Indeterminate
}
