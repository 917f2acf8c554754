/*
 * Names binary operators, each carrying an int code for native calls. Every no-argument
 * constructor call bumps a shared counter, so codes follow declaration order from Plus at 0
 * through BitwiseOr at 17.
 */
package com.pelsatec.core;

public enum BinaryOperator {
  Plus,
  Minus,
  Multiply,
  Divide,
  Mod,
  LessThan,
  LessOrEquals,
  GreaterThan,
  GreaterOrEquals,
  Equals,
  NotEquals,
  ShiftLeft,
  ShiftRight,
  LogicAnd,
  LogicOr,
  BitwiseXor,
  BitwiseAnd,
  BitwiseOr;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The fast path relies on code n sitting at index n, so 2 returns Multiply. A code of 18 is past
   * all 18 constants, skips the fast path, matches nothing in the scan and throws
   * IllegalArgumentException.
   */
  public static BinaryOperator swigToEnum(int swigValue) {
    BinaryOperator[] swigValues = BinaryOperator.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (BinaryOperator swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + BinaryOperator.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private BinaryOperator() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private BinaryOperator(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private BinaryOperator(BinaryOperator swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
