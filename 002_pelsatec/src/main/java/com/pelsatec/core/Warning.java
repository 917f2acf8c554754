/*
 * Wraps a native warning record: its code, message, positions, stack trace, project list, CWE
 * number, level and flags are read and written through CoreJNI calls that take both the pointer
 * and this wrapper. Every public constructor and parse mark the wrapper as owner, so delete,
 * called directly or from finalize, frees the native object once. After delete the pointer is zero
 * and later calls pass zero to native code. Format converts between the Java enum and the integer
 * the native side stores.
 */
package com.pelsatec.core;

public class Warning {
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object; the protected constructor lets callers
   * wrap a pointer they do not own by passing false.
   */
  protected transient boolean swigCMemOwn;

  protected Warning(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Warning obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    // Lets garbage collection free owned native memory if delete was never called.
    delete();
  }

  /**
   * Synchronized and idempotent: the owner flag is cleared before the native delete so a second or
   * concurrent call cannot free the object twice, and the pointer is zeroed even for wrappers that
   * do not own it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CoreJNI.delete_Warning(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCode(String code) {
    CoreJNI.Warning_code_set(swigCPtr, this, code);
  }

  public String getCode() {
    return CoreJNI.Warning_code_get(swigCPtr, this);
  }

  public void setMessage(String message) {
    CoreJNI.Warning_message_set(swigCPtr, this, message);
  }

  public String getMessage() {
    return CoreJNI.Warning_message_get(swigCPtr, this);
  }

  public void setSastId(String id) {
    CoreJNI.Warning_sastId_set(swigCPtr, this, id);
  }

  public String getSastId() {
    return CoreJNI.Warning_sastId_get(swigCPtr, this);
  }

  public void setPositions(WarningPosition[] positions) {
    CoreJNI.Warning_positions_set(swigCPtr, this, positions);
  }

  public WarningPosition[] getPositions() {
    return CoreJNI.Warning_positions_get(swigCPtr, this);
  }

  public void setStacktrace(String[] stacktrace) {
    CoreJNI.Warning_stacktrace_set(swigCPtr, this, stacktrace);
  }

  public String[] getStacktrace() {
    return CoreJNI.Warning_stacktrace_get(swigCPtr, this);
  }

  public void setProjects(String[] projects) {
    CoreJNI.Warning_projects_set(swigCPtr, this, projects);
  }

  public String[] getProjects() {
    return CoreJNI.Warning_projects_get(swigCPtr, this);
  }

  public void setCwe(long cwe) {
    CoreJNI.Warning_cwe_set(swigCPtr, this, cwe);
  }

  public long getCwe() {
    return CoreJNI.Warning_cwe_get(swigCPtr, this);
  }

  public void setLevel(long level) {
    CoreJNI.Warning_level_set(swigCPtr, this, level);
  }

  public long getLevel() {
    return CoreJNI.Warning_level_get(swigCPtr, this);
  }

  public void setFavorite(boolean favorite) {
    CoreJNI.Warning_favorite_set(swigCPtr, this, favorite);
  }

  public boolean getFavorite() {
    return CoreJNI.Warning_favorite_get(swigCPtr, this);
  }

  public void setFalseAlarm(boolean falseAlarm) {
    CoreJNI.Warning_falseAlarm_set(swigCPtr, this, falseAlarm);
  }

  public boolean getFalseAlarm() {
    return CoreJNI.Warning_falseAlarm_get(swigCPtr, this);
  }

  public void setTrialMode(boolean trialMode) {
    CoreJNI.Warning_trialMode_set(swigCPtr, this, trialMode);
  }

  public boolean getTrialMode() {
    return CoreJNI.Warning_trialMode_get(swigCPtr, this);
  }

  public void setFormat(Format format) {
    // A null format fails here with NullPointerException before the native call.
    CoreJNI.Warning_format_set(swigCPtr, this, format.swigValue());
  }

  public Format getFormat() {
    // Throws IllegalArgumentException if the native side holds an integer that no constant
    // carries.
    return Format.swigToEnum(CoreJNI.Warning_format_get(swigCPtr, this));
  }

  public Warning() {
    this(CoreJNI.new_Warning__SWIG_0(), true);
  }

  /**
   * Each overload calls a distinct native constructor; the String and long forms of code reach
   * different ones, so a numeric code is not turned into text on the Java side.
   */
  public Warning(String code,
                 String message,
                 String file,
                 Format format,
                 long line,
                 long level) {
    this(CoreJNI.new_Warning__SWIG_1(code,
        message, file, format.swigValue(), line, level), true);
  }

  public Warning(String code, String message, String file, Format format, long line) {
    this(CoreJNI.new_Warning__SWIG_2(
        code, message, file, format.swigValue(), line), true);
  }

  public Warning(String code, String message, String file, Format format) {
    this(CoreJNI.new_Warning__SWIG_3(code, message, file, format.swigValue()), true);
  }

  public Warning(long code,
                 String message,
                 String file,
                 Format format,
                 long line,
                 long level) {
    this(CoreJNI.new_Warning__SWIG_4(
        code, message, file, format.swigValue(), line, level), true);
  }

  public Warning(long code, String message, String file, Format format, long line) {
    this(CoreJNI.new_Warning__SWIG_5(
        code, message, file, format.swigValue(), line), true);
  }

  public Warning(long code, String message, String file, Format format) {
    this(CoreJNI.new_Warning__SWIG_6(code, message, file, format.swigValue()), true);
  }

  public Warning(String code,
                 String message,
                 WarningPosition[] positions,
                 Format format,
                 long cwe,
                 String sast,
                 long level,
                 boolean falseAlarm) {
    this(CoreJNI.new_Warning__SWIG_7(
        code, message, positions, format.swigValue(),
        cwe, sast, level, falseAlarm), true);
  }

  public boolean isExternalMessage() {
    return CoreJNI.Warning_isExternalMessage(swigCPtr, this);
  }

  public boolean isUpdateMessage() {
    return CoreJNI.Warning_isUpdateMessage(swigCPtr, this);
  }

  public boolean isTrialMessage() {
    return CoreJNI.Warning_isTrialMessage(swigCPtr, this);
  }

  public boolean hasSAST() {
    return CoreJNI.Warning_hasSAST(swigCPtr, this);
  }

  public long getEndLine() {
    return CoreJNI.Warning_getEndLine(swigCPtr, this);
  }

  public long getStartColumn() {
    return CoreJNI.Warning_getStartColumn(swigCPtr, this);
  }

  public long getEndColumn() {
    return CoreJNI.Warning_getEndColumn(swigCPtr, this);
  }

  public String getFileUTF8() {
    return CoreJNI.Warning_getFileUTF8(swigCPtr, this);
  }

  public String getSASTString() {
    return CoreJNI.Warning_getSASTString(swigCPtr, this);
  }

  public static Warning parse(String str) {
    // The parsed native object is owned by the returned wrapper and freed by its delete.
    return new Warning(CoreJNI.Warning_parse(str), true);
  }

  public String getOldstyleOutput() {
    return CoreJNI.Warning_getOldstyleOutput(swigCPtr, this);
  }

  public String getFormattedOutput() {
    return CoreJNI.Warning_getFormattedOutput(swigCPtr, this);
  }

  public String getJsonOutput() {
    return CoreJNI.Warning_getJsonOutput(swigCPtr, this);
  }

  public void clear() {
    CoreJNI.Warning_clear(swigCPtr, this);
  }

  public enum Format {
    /**
     * Declared without arguments, the constants take 0, 1 and 2 from the SwigNext counter in
     * declaration order.
     */
    Unknown, OldStyle, RawJson;

    public final int swigValue() {
      return swigValue;
    }

    public static Format swigToEnum(int swigValue) {
      Format[] swigValues = Format.class.getEnumConstants();
      // Fast path: when values match ordinals, the value is used directly as an array index; for
      // example 2 returns RawJson.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
        return swigValues[swigValue];
      } else {
        // Fallback for values that differ from ordinals; a value such as 5 finds no match here and
        // falls through to the exception.
        for (Format swigEnum : swigValues)
          if (swigEnum.swigValue == swigValue)
            return swigEnum;
      }

      throw new IllegalArgumentException("No enum " + Format.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    Format() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    Format(int swigValue) {
      this.swigValue = swigValue;
      // Moves the counter past an explicit value so constants declared after it continue numbering
      // from there.
      SwigNext.next = swigValue + 1;
    }

    @SuppressWarnings("unused")
    Format(Format swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue + 1;
    }

    /**
     * The counter lives in a nested class because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    private static class SwigNext {
      private static int next = 0;
    }

    private final int swigValue;
  }
}
