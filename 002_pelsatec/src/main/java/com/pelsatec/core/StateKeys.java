/*
 * Pairs six state constants with integer codes 0 to 5 in declaration order and converts codes back
 * to constants; for example, Addition is 3.
 */
package com.pelsatec.core;

public enum StateKeys {
    None,
    Deleting,
    DeletingUnknown,
    Addition,
    AdditionUnknown,
    Modifying;

  public final int swigValue() {
    return swigValue;
  }

  public static StateKeys swigToEnum(int swigValue) {
    StateKeys[] swigValues = StateKeys.class.getEnumConstants();
    // Direct lookup by index succeeds for 0 through 5; any other code reaches the scan, finds
    // nothing and throws IllegalArgumentException naming the code.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (StateKeys swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + StateKeys.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private StateKeys() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private StateKeys(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private StateKeys(StateKeys swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
