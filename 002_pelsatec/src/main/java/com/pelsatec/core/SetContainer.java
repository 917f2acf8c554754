/*
 * Wraps a native set container built from an Analyzer together with a ValuesContainer, a Path, an
 * Action, or combinations of them; each public constructor calls a different native overload and
 * owns the result. The class is AutoCloseable, so try-with-resources frees the native side through
 * close and delete. Because this class has no finalize, it never frees a container that is not
 * closed. getAnalyzer and getContainer return wrappers that do not own their native objects, and
 * unsafeEmplace forwards an action code for this container.
 */
package com.pelsatec.core;

public class SetContainer implements AutoCloseable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SetContainer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SetContainer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared first, so close after delete, or a second close, never frees twice.
        swigCMemOwn = false;
        CoreJNI.delete_SetContainer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void close() {
    delete();
  }

  public SetContainer(Analyzer analyzer, ValuesContainer container) {
    this(CoreJNI.new_SetContainer__SWIG_0(Analyzer.getCPtr(analyzer), analyzer, ValuesContainer.getCPtr(container), container), true);
  }

  public SetContainer(Analyzer analyzer, Action type) {
    // Enums cross as integer codes from swigValue(); a null path or type throws
    // NullPointerException here, before any native call.
    this(CoreJNI.new_SetContainer__SWIG_1(Analyzer.getCPtr(analyzer), analyzer, type.swigValue()), true);
  }

  public SetContainer(Analyzer analyzer, Path path, Action type) {
    this(CoreJNI.new_SetContainer__SWIG_2(Analyzer.getCPtr(analyzer), analyzer, path.swigValue(), type.swigValue()), true);
  }

  public SetContainer(Analyzer analyzer, ValuesContainer container, Path path, Action type) {
    this(CoreJNI.new_SetContainer__SWIG_3(Analyzer.getCPtr(analyzer), analyzer, ValuesContainer.getCPtr(container), container, path.swigValue(), type.swigValue()), true);
  }

  public Analyzer getAnalyzer() {
    // The ownership flag is false, so deleting the returned wrapper leaves the native analyzer
    // alone.
    return new Analyzer(CoreJNI.SetContainer_getAnalyzer(swigCPtr, this), false);
  }

  public ValuesContainer getContainer() {
    return new ValuesContainer(CoreJNI.SetContainer_getContainer(swigCPtr, this), false);
  }

  public void unsafeEmplace(SetContainer.Action type) {
    CoreJNI.SetContainer_unsafeEmplace(swigCPtr, this, type.swigValue());
  }

  public enum Action {
    Merge,
    MergeLoop,
    Delete,
    DeleteInLoop,
    Ignore,
    CollectToLoopModifications;

    public final int swigValue() {
      return swigValue;
    }

    public static Action swigToEnum(int swigValue) {
      Action[] swigValues = Action.class.getEnumConstants();
      // Action codes run 0 to 5 in declaration order, so 2 maps directly to Delete; unknown codes
      // throw.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Action swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Action.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Action() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Action(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Action(Action swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
