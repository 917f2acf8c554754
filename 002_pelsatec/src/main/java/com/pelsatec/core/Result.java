/*
 * Maps the four result constants to integer codes 0 to 3 and back.
 */
package com.pelsatec.core;

public enum Result {
    Ok,
    Level1,
    Level2,
    Level3;

  public final int swigValue() {
    return swigValue;
  }

  public static Result swigToEnum(int swigValue) {
    Result[] swigValues = Result.class.getEnumConstants();
    // The fast path indexes by code, so 2 gives Level2; the loop only matters if codes stop
    // matching ordinals, and 4 throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Result swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Result.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Result() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Result(int swigValue) {
    this.swigValue = swigValue;
    // An explicit code also moves the shared counter, so later implicit constants continue from
    // it.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Result(Result swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
