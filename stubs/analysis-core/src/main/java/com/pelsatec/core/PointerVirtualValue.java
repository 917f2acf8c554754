package com.pelsatec.core;

/**
 * Stand-in for the analysis-core abstract reference value: nothing is known of nullness,
 * allocation or length, and no expression index (0) is recorded.
 */
public class PointerVirtualValue {
  private final long swigCPtr;

  protected PointerVirtualValue(long cPtr) {
    swigCPtr = cPtr;
  }

  public boolean isNullPointer() {
    return false;
  }

  public boolean isNotNullPointer() {
    return false;
  }

  public boolean isPotentialNullPointer() {
    return false;
  }

  public Allocation getAllocation() {
    return Allocation.Unknown;
  }

  public long getAllocationTree() {
    return 0;
  }

  public long getDereferenceTree() {
    return 0;
  }

  public long getConditionTree() {
    return 0;
  }

  public StringVirtualValue string() {
    return new StringVirtualValue();
  }

  public OptionalIntegerVirtualValue getLength() {
    return new OptionalIntegerVirtualValue();
  }
}
