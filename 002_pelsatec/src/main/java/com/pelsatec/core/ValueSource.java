/*
 * Labels where a value came from with 23 constants coded 0 to 22 in declaration order, and maps
 * integer codes back to those constants.
 */
package com.pelsatec.core;

public enum ValueSource {
    Unknown,
    Constant,
    NumericLiteral,
    StringLiteral,
    Literal,
    ConstantExpression,
    LiteralExpression,
    Loop,
    Condition,
    LogicOr,
    LogicAnd,
    Assign,
    Increment,
    Decrement,
    Delete,
    Case,
    LoopModification,
    UninitializedBuildin,
    UninitializedSmartPointer,
    UninitializedIterator,
    PotentiallyUninitializedBuildin,
    PotentiallyUninitializedSmartPointer,
    PotentiallyUninitializedIterator;

  public final int swigValue() {
    return swigValue;
  }

  public static ValueSource swigToEnum(int swigValue) {
    ValueSource[] swigValues = ValueSource.class.getEnumConstants();
    // For example, 7 gives Loop and 22 gives PotentiallyUninitializedIterator by direct index; 23
    // exceeds the array length, so the loop runs, finds nothing and throws
    // IllegalArgumentException with the code in its message.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ValueSource swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ValueSource.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ValueSource() {
    // Codes depend only on position, so adding a constant before Loop would move Loop from 7 to 8.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ValueSource(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ValueSource(ValueSource swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
