package com.pelsatec.core;

/**
 * Stand-in for the type of an analysis-core value (Value.getType()); the engine knows none.
 */
public class ValueType {
  public Type getType() {
    return Type.Unknown;
  }
}
