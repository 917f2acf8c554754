/*
 * Enumerates constraint kinds with int codes for native interop, from 0 for IndexOutOfBounds up to
 * 10 for FileAccessError, assigned in declaration order by the no-argument constructor.
 */
package com.pelsatec.core;

public enum Constraint {
  IndexOutOfBounds,
  Null,
  EmptyOptional,
  Negative,
  NotEquals,
  LessOrEquals,
  GreaterOrEquals,
  NotEmptyList,
  NotEmptyString,
  DateBounds,
  FileAccessError;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Code 3 is found directly at index 3 as Negative; unknown codes reach the scan and then throw.
   */
  public static Constraint swigToEnum(int swigValue) {
    Constraint[] swigValues = Constraint.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Constraint swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Constraint.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Constraint() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Resets the counter so later default constants continue from swigValue + 1; a constant given 20
   * would make the next one 21.
   */
  @SuppressWarnings("unused")
  private Constraint(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Constraint(Constraint swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
