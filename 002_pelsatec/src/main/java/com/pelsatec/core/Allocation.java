/*
 * Lists allocation kinds, each tied to an int code for exchange with native code. Every constant
 * uses the no-argument constructor, so codes run from 0 to 17 in declaration order, for example
 * Unknown is 0 and COMObject is 17.
 */
package com.pelsatec.core;

public enum Allocation {
  Unknown,
  StaticVariable,
  StackVariable,
  StaticArray,
  StackArray,
  MemberStackArray,
  Malloc,
  Alloca,
  GMalloc,
  New,
  NewArray,
  PlacementNew,
  PlacementNewArray,
  Observer,
  Resource,
  Handle,
  MemMap,
  COMObject;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries an index lookup first, then a scan; 5 gives MemberStackArray, while 18 or -1 fails both
   * and throws.
   */
  public static Allocation swigToEnum(int swigValue) {
    Allocation[] swigValues = Allocation.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Allocation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Allocation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Allocation() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Allocation(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Allocation(Allocation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the counter outside the enum because enum constructors may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
