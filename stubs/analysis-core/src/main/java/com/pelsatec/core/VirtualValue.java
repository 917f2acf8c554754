package com.pelsatec.core;

/**
 * Stand-in for the abstract value of the analysis-core data-flow engine. The stand-in engine knows
 * no facts, so the only virtual value is the empty one.
 */
public class VirtualValue {
  static final VirtualValue EMPTY = new VirtualValue();

  public boolean isEmpty() {
    return true;
  }

  public OptionalInt toInt() {
    return new OptionalInt(0, false);
  }

  public OptionalLong toLong() {
    return new OptionalLong(0, false);
  }

  public PointerVirtualValue toPointer() {
    return null;
  }

  public OptionalStringView getSingletonString() {
    return new OptionalStringView();
  }

  public OptionalStringVirtualValue getString() {
    return new OptionalStringVirtualValue();
  }

  public ContainerVirtualValue toContainer() {
    return new ContainerVirtualValue();
  }
}
