/*
 * Gives six unary operators integer codes 0 to 5 in declaration order, from LogicNot at 0 up to
 * Decrement at 5; swigValue and swigToEnum convert in each direction.
 */
package com.pelsatec.core;

public enum UnaryOperator {
    LogicNot,
    BitwiseNot,
    Plus,
    Minus,
    Increment,
    Decrement;

  public final int swigValue() {
    return swigValue;
  }

  public static UnaryOperator swigToEnum(int swigValue) {
    UnaryOperator[] swigValues = UnaryOperator.class.getEnumConstants();
    // Code 3 indexes to Minus without the loop; 6 or a negative number reaches the loop, matches
    // nothing and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (UnaryOperator swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + UnaryOperator.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private UnaryOperator() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private UnaryOperator(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private UnaryOperator(UnaryOperator swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter must live outside the enum body, since enum constructors cannot read the enum's
   * own mutable statics.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
