/*
 * Three equality modes carry native int codes ByValue 0, ByContent 1 and ByContentIgnoreLoops 2,
 * numbered by declaration order.
 */
package com.pelsatec.core;

public enum Equality {
  ByValue,
  ByContent,
  ByContentIgnoreLoops;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Code 2 returns ByContentIgnoreLoops by index; negative codes skip the index check, find
   * nothing and throw.
   */
  public static Equality swigToEnum(int swigValue) {
    Equality[] swigValues = Equality.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Equality swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Equality.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Equality() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Serves a constant with an explicit code, and also moves the counter so the next default
   * constant gets that code plus one.
   */
  @SuppressWarnings("unused")
  private Equality(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Equality(Equality swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
