/*
 * Function traits carry int codes NoDiscard 0, NoReturn 1, ModifiesObject 2,
 * ReflectAccessToAnnotation 3 and EnumMaxValue 4, numbered by declaration order from the shared
 * counter.
 */
package com.pelsatec.core;

public enum FunctionClassification {
  NoDiscard,
  NoReturn,
  ModifiesObject,
  ReflectAccessToAnnotation,
  EnumMaxValue;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Code 4 returns EnumMaxValue by index; 5 exceeds the five constants, falls through the scan and
   * throws IllegalArgumentException.
   */
  public static FunctionClassification swigToEnum(int swigValue) {
    FunctionClassification[] swigValues = FunctionClassification.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (FunctionClassification swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + FunctionClassification.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private FunctionClassification() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private FunctionClassification(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private FunctionClassification(FunctionClassification swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  /**
   * Holds the code that swigValue() returns and swigToEnum compares, and it is the only
   * per-constant state.
   */
  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
