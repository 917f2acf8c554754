/*
 * Holds one constant, EnumMaxValue, which takes code 0 from the counter when it is constructed.
 */
package com.pelsatec.core;

public enum EmptyClassification {
  EnumMaxValue;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Only 0 resolves, through the index check; any other code, such as 1, falls through the
   * one-element scan and throws.
   */
  public static EmptyClassification swigToEnum(int swigValue) {
    EmptyClassification[] swigValues = EmptyClassification.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EmptyClassification swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EmptyClassification.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EmptyClassification() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EmptyClassification(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EmptyClassification(EmptyClassification swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
