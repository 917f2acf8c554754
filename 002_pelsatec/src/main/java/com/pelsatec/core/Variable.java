/*
 * Exposes a native variable's fields (name, user data, parent, state, global and const flags) and
 * its member and array-element lookups through static CoreJNI calls keyed by the stored pointer.
 * Navigation methods wrap each returned pointer in a fresh Variable or VariableState, so two
 * results for the same native object are equal by equals but not by ==.
 */
package com.pelsatec.core;

import java.math.BigInteger;

/**
 * Wrapper around a native variable object; instances do not own the native memory.
 */
public class Variable {
  /**
   * Address of the native object; it is final, so equals and hashCode stay stable for the
   * wrapper's lifetime.
   */
  private final long swigCPtr;

  protected Variable(long cPtr) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(Variable p) {
    // A null wrapper maps to pointer 0, which is how setParent(null) or setMember with a null
    // child reaches the native side.
    return (p == null) ? 0 : p.swigCPtr;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof Variable) && (((Variable) o).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Keeps only the low 32 bits of the address; two addresses that differ only above bit 31 share
    // a hash, which equals still tells apart.
    return (int) swigCPtr;
  }

  public String getName() {
    return CoreJNI.Variable_name_get(swigCPtr);
  }

  public void setUserData(long data) {
    CoreJNI.Variable_userData_set(swigCPtr, data);
  }

  public long getUserData() {
    return CoreJNI.Variable_userData_get(swigCPtr);
  }

  public void setParent(Variable parent) {
    CoreJNI.Variable_parent_set(swigCPtr, getCPtr(parent));
  }

  public Variable getParent() {
    long cPtr = CoreJNI.Variable_parent_get(swigCPtr);
    // A zero pointer means there is no parent and yields null.
    return (cPtr == 0) ? null : new Variable(cPtr);
  }

  public void setState(VariableState state) {
    CoreJNI.Variable_state_set(swigCPtr, VariableState.getCPtr(state));
  }

  public VariableState getState() {
    long cPtr = CoreJNI.Variable_state_get(swigCPtr);
    return (cPtr == 0) ? null : new VariableState(cPtr);
  }

  public void setGlobal(boolean isGlobal) {
    CoreJNI.Variable_Global_set(swigCPtr, isGlobal);
  }

  public boolean getGlobal() {
    return CoreJNI.Variable_Global_get(swigCPtr);
  }

  public void setConst(boolean isConst) {
    CoreJNI.Variable_Const_set(swigCPtr, isConst);
  }

  public boolean getConst() {
    return CoreJNI.Variable_Const_get(swigCPtr);
  }

  @Override
  public String toString() {
    return CoreJNI.Variable_toString(swigCPtr);
  }

  public String getFullName() {
    return CoreJNI.Variable_getFullName(swigCPtr);
  }

  public Variable findMember(String name) {
    long cPtr = CoreJNI.Variable_findMember(swigCPtr, name);
    return (cPtr == 0) ? null : new Variable(cPtr);
  }

  public Variable findArrayElement(BigInteger idx) {
    long cPtr = CoreJNI.Variable_findArrayElement(swigCPtr, idx);
    return (cPtr == 0) ? null : new Variable(cPtr);
  }

  public Variable firstElement() {
    long cPtr = CoreJNI.Variable_firstElement(swigCPtr);
    return (cPtr == 0) ? null : new Variable(cPtr);
  }

  public void setMember(Pool pool, String name, Variable child) {
    // Both the pool's pointer and the Java reference are passed; the reference keeps the pool and
    // child wrappers reachable while the native call runs.
    CoreJNI.Variable_setMember(
        swigCPtr, Pool.getCPtr(pool), pool, name, getCPtr(child), child);
  }

  public void setArrayElement(Pool pool, BigInteger idx, Variable child) {
    CoreJNI.Variable_setArrayElement(
        swigCPtr, Pool.getCPtr(pool), pool, idx, getCPtr(child), child);
  }

  public boolean changedSince(VariableState oldState) {
    return CoreJNI.Variable_changedSince(swigCPtr, VariableState.getCPtr(oldState));
  }

  public Pool getPool(Pool curPool) {
    long cPtr = CoreJNI.Variable_getPool(swigCPtr, Pool.getCPtr(curPool), curPool);
    // Unlike the lookups above, a zero pointer is not mapped to null here; the result is always a
    // new Pool wrapper.
    return new Pool(cPtr);
  }

  public Value getValue() {
    long cPtr = CoreJNI.Variable_getValue(swigCPtr);
    // A missing value yields the shared Value.EMPTY rather than null, so callers can use the
    // result without a null check.
    return (cPtr == 0) ? Value.EMPTY : new Value(cPtr);
  }

  public VariableModificationTag newStateTag() {
    return new VariableModificationTag(CoreJNI.Variable_newStateTag(swigCPtr), true);
  }
}
