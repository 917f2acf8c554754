/*
 * Formatter styles None 0, Printf 1 and Anchor 2 each hold the int code native calls expect, drawn
 * in order from the counter.
 */
package com.pelsatec.core;

public enum FormatterStyle {
  None,
  Printf,
  Anchor;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The index check covers in-range codes such as 2 for Anchor; the loop handles codes that don't
   * match their index, and any code left unmatched throws.
   */
  public static FormatterStyle swigToEnum(int swigValue) {
    FormatterStyle[] swigValues = FormatterStyle.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (FormatterStyle swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + FormatterStyle.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private FormatterStyle() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private FormatterStyle(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private FormatterStyle(FormatterStyle swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
