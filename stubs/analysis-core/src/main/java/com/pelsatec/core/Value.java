package com.pelsatec.core;

/**
 * Stand-in for a value of the analysis-core data-flow engine. The stand-in engine knows no facts,
 * so every value is empty: each query answers "unknown" and never returns null where the callers
 * do not check.
 */
public class Value {
  public static final Value EMPTY = new Value(0);

  private final long swigCPtr;

  protected Value(long cPtr) {
    swigCPtr = cPtr;
  }

  public static Value fromCPtr(long cPtr) {
    return cPtr == 0 ? EMPTY : new Value(cPtr);
  }

  public static long getCPtr(Value value) {
    return (value == null) ? 0 : value.swigCPtr;
  }

  public VirtualValue getVirtualValue() {
    return VirtualValue.EMPTY;
  }

  public Variable getVariable() {
    return null;
  }

  public ValueType getType() {
    return new ValueType();
  }

  public SymbolicValue getSymbolicValue() {
    return new SymbolicValue();
  }

  public boolean isEmpty() {
    return true;
  }

  public boolean isFalse() {
    return false;
  }

  public boolean isIndeterminate() {
    return true;
  }

  public boolean isNullPointer() {
    return false;
  }

  public Tribool toBool() {
    return Tribool.Indeterminate;
  }

  public OptionalInt toInt() {
    return new OptionalInt(0, false);
  }

  public OptionalLong toLong() {
    return new OptionalLong(0, false);
  }

  public IntegerVirtualValue toInteger() {
    return null;
  }

  public PointerVirtualValue toPointer() {
    return null;
  }

  /**
   * The index of the expression that defined the value; 0 is none.
   */
  public long getDefinition() {
    return 0;
  }

  @Override
  public String toString() {
    return "empty";
  }
}
