/*
 * Assigns each string-case constant an integer code, from 0 for Unknown through 6 for
 * EnumMaxValue, and converts codes back with swigToEnum.
 */
package com.pelsatec.core;

public enum StringCase {
    Unknown,
    Upper,
    Lower,
    MaybeUnknown,
    MaybeUpper,
    MaybeLower,
    EnumMaxValue;

  public final int swigValue() {
    return swigValue;
  }

  public static StringCase swigToEnum(int swigValue) {
    StringCase[] swigValues = StringCase.class.getEnumConstants();
    // For example, 4 indexes straight to MaybeUpper; a negative code fails the bounds check,
    // misses in the loop and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (StringCase swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + StringCase.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private StringCase() {
    // Each implicit constant takes the next counter value, so declaration order fixes the codes,
    // and reordering the constants changes them.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private StringCase(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private StringCase(StringCase swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
