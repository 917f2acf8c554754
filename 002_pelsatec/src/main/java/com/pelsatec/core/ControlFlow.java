/*
 * Three control-flow outcomes carry int codes None 0, Assert 1 and Exit 2, taken in order from the
 * shared counter as each constant is built.
 */
package com.pelsatec.core;

public enum ControlFlow {
  None,
  Assert,
  Exit;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Maps a native code back to a constant: 1 returns Assert at once, while 3 fails the length
   * check and the scan, then throws.
   */
  public static ControlFlow swigToEnum(int swigValue) {
    ControlFlow[] swigValues = ControlFlow.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ControlFlow swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ControlFlow.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ControlFlow() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ControlFlow(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ControlFlow(ControlFlow swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because the enum's own statics can't be read in its
   * constructors.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
