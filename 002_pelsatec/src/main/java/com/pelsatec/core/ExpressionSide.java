/*
 * Two expression sides, LeftHand with code 0 and RightHand with code 1, get their codes from the
 * shared counter as the constants are created.
 */
package com.pelsatec.core;

public enum ExpressionSide {
  LeftHand,
  RightHand;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Converts a native code back to a constant; 1 gives RightHand directly, and 2 or more throws
   * after the scan finds no match.
   */
  public static ExpressionSide swigToEnum(int swigValue) {
    ExpressionSide[] swigValues = ExpressionSide.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ExpressionSide swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ExpressionSide.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ExpressionSide() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ExpressionSide(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ExpressionSide(ExpressionSide swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Starts at 0 so the first declared constant gets code 0.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
