/*
 * Declares the Java side of a bridge to a native core: every member is a static native function
 * that the JVM binds by name to a function in a loaded native library. Native objects are
 * addressed by long handles. Constructor-style calls named new_X return a handle, delete_X
 * releases it, and paired _set/_get calls write and read one field. RegistrationInfo, Int128 and
 * Warning calls also take the Java wrapper object next to the handle, whereas IntegerVirtualValue
 * and Variable calls take only the raw handle.
 */
package com.pelsatec.core;

/**
 * No static initializer loads a library here, so the native library must already be loaded into
 * the JVM before the first call; otherwise each call throws UnsatisfiedLinkError.
 */
public class CoreJNI {
    /**
     * checkLicense takes two strings and returns a long. delete_LicenseUtils is the only call here
     * that accepts a LicenseUtils handle.
     */
    public final static native long LicenseUtils_checkLicense(String jarg1, String jarg2);
    public final static native void delete_LicenseUtils(long jarg1);
    /**
     * Each RegistrationInfo field has a set/get pair taking the handle plus the wrapper object.
     * Passing the wrapper keeps it reachable for the whole native call, so it cannot be collected
     * while native code is using the handle.
     */
    public final static native void RegistrationInfo_licenseFile_set(long jarg1, RegistrationInfo jarg1_, String jarg2);
    public final static native String RegistrationInfo_licenseFile_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_username_set(long jarg1, RegistrationInfo jarg1_, String jarg2);
    public final static native String RegistrationInfo_username_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_key_set(long jarg1, RegistrationInfo jarg1_, String jarg2);
    public final static native String RegistrationInfo_key_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_state_set(long jarg1, RegistrationInfo jarg1_, String jarg2);
    public final static native String RegistrationInfo_state_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_licenseType_set(long jarg1, RegistrationInfo jarg1_, String jarg2);
    public final static native String RegistrationInfo_licenseType_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_timeout_set(long jarg1, RegistrationInfo jarg1_, long jarg2);
    public final static native long RegistrationInfo_timeout_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_daysLeft_set(long jarg1, RegistrationInfo jarg1_, long jarg2);
    public final static native long RegistrationInfo_daysLeft_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_noLicense_set(long jarg1, RegistrationInfo jarg1_, boolean jarg2);
    public final static native boolean RegistrationInfo_noLicense_get(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_valid_set(long jarg1, RegistrationInfo jarg1_, boolean jarg2);
    public final static native boolean RegistrationInfo_valid_get(long jarg1, RegistrationInfo jarg1_);
    /**
     * Takes no handle, so it reads a class-level value shared by every RegistrationInfo rather
     * than one object's field.
     */
    public final static native String RegistrationInfo_DefaultLicenseFile_get();
    public final static native boolean RegistrationInfo_isEnterpriseLicense(long jarg1, RegistrationInfo jarg1_);
    /**
     * check returns void, so from Java anything it determines is visible only through the field
     * getters above or through an exception thrown from native code.
     */
    public final static native void RegistrationInfo_check(long jarg1, RegistrationInfo jarg1_, String jarg2);
    /**
     * new_RegistrationInfo returns a fresh handle. Pass it to delete_RegistrationInfo once, and do
     * not pass the same long to any call after that.
     */
    public final static native long new_RegistrationInfo();
    public final static native void delete_RegistrationInfo(long jarg1);
    public final static native String Int128_toString(long jarg1, Int128 jarg1_);
    /**
     * equals takes the second Int128 as a bare handle with no wrapper, so the caller must keep
     * that second object reachable itself until the call returns.
     */
    public final static native boolean Int128_equals(long jarg1, Int128 jarg1_, long jarg2);
    /**
     * Returns an OptionalLong or OptionalInt handle that the caller owns; 0 when the value does not fit.
     */
    public final static native long Int128_toLong(long jarg1, Int128 jarg1_);
    public final static native long Int128_toInt(long jarg1, Int128 jarg1_);
    public final static native long new_Int128();
    public final static native void delete_Int128(long jarg1);
    /**
     * IntegerVirtualValue calls take only the raw handle. Because no wrapper is passed, nothing in
     * the call keeps a Java wrapper reachable, so the caller must hold it until the call returns.
     */
    public final static native boolean IntegerVirtualValue_isSizeOfSimplePointer(long jarg1);
    public final static native boolean IntegerVirtualValue_isSizeONotCharArray(long jarg1);
    public final static native boolean IntegerVirtualValue_isOverflow(long jarg1);
    public final static native boolean IntegerVirtualValue_isFromMod(long jarg1);
    public final static native boolean IntegerVirtualValue_isFromSignConversion(long jarg1);
    public final static native boolean IntegerVirtualValue_isResource(long jarg1);
    /**
     * Overloads are told apart only by the __SWIG_ suffix. In contains and containsPrecise, _0
     * takes an Int128 handle with its wrapper and _1 takes a plain long, so choosing the wrong one
     * sends a number where a handle is expected.
     */
    public final static native boolean IntegerVirtualValue_contains__SWIG_0(long jarg1, long jarg2, Int128 jarg2_);
    public final static native boolean IntegerVirtualValue_contains__SWIG_1(long jarg1, long jarg2);
    public final static native boolean IntegerVirtualValue_containsPrecise__SWIG_0(long jarg1, long jarg2, Int128 jarg2_);
    public final static native boolean IntegerVirtualValue_containsPrecise__SWIG_1(long jarg1, long jarg2);
    /**
     * Here the numbering runs the other way: _0 takes two plain longs, and _1 takes two Int128
     * handles, each followed by its wrapper.
     */
    public final static native boolean IntegerVirtualValue_containsPreciseFromRange__SWIG_0(long jarg1, long jarg2, long jarg3);
    public final static native boolean IntegerVirtualValue_containsPreciseFromRange__SWIG_1(long jarg1, long jarg2, Int128 jarg2_, long jarg3, Int128 jarg3_);
    /**
     * isInInterval gets its bounds either as two Int128 handles (_0) or as one IntegerInterval
     * handle (_1), each with a wrapper.
     */
    public final static native boolean IntegerVirtualValue_isInInterval__SWIG_0(long jarg1, long jarg2, Int128 jarg2_, long jarg3, Int128 jarg3_);
    public final static native boolean IntegerVirtualValue_isInInterval__SWIG_1(long jarg1, long jarg2, IntegerInterval jarg2_);
    public final static native boolean IntegerVirtualValue_isInterval(long jarg1);
    public final static native boolean IntegerVirtualValue_isPrecise(long jarg1);
    public final static native boolean IntegerVirtualValue_isUntrustedData(long jarg1);
    public final static native boolean IntegerVirtualValue_isVerifiedData(long jarg1);
    /**
     * Int128, OptionalInt128 and VirtualValueOpt results are new handles that the caller owns.
     */
    public final static native long IntegerVirtualValue_min__SWIG_0(long jarg1);
    public final static native long IntegerVirtualValue_max__SWIG_0(long jarg1);
    public final static native long IntegerVirtualValue_singletonValue(long jarg1);
    public final static native long IntegerVirtualValue_minPrecise(long jarg1);
    public final static native long IntegerVirtualValue_maxPrecise(long jarg1);
    public final static native short IntegerVirtualValue_getLowerBytes(long jarg1);
    public final static native short IntegerVirtualValue_getUpperBytes(long jarg1);
    public final static native long IntegerVirtualValue_getCountOfUsedBits(long jarg1);
    public final static native long IntegerVirtualValue_getOpenResourceTree(long jarg1);
    public final static native long IntegerVirtualValue_getUntrustedDataSourceTree(long jarg1);
    public final static native long IntegerVirtualValue_getBoundResource(long jarg1);
    /**
     * Result code, not a handle: 0 false, 1 true, any other value indeterminate.
     */
    public final static native long IntegerVirtualValue_toBool(long jarg1);
    public final static native long IntegerVirtualValue_toPointer(long jarg1);
    public final static native long IntegerVirtualValue_toChar(long jarg1);
    public final static native long IntegerVirtualValue_toLong(long jarg1);
    /**
     * bindResourceArg takes a second bare handle and returns a long; neither argument carries a
     * wrapper.
     */
    public final static native long IntegerVirtualValue_bindResourceArg(long jarg1, long jarg2);
    /**
     * These overloads take another IntegerVirtualValue as handle plus wrapper, unlike the
     * no-argument min and max above.
     */
    public final static native long IntegerVirtualValue_min__SWIG_1(long jarg1, long jarg2, IntegerVirtualValue jarg2_);
    public final static native long IntegerVirtualValue_max__SWIG_1(long jarg1, long jarg2, IntegerVirtualValue jarg2_);
    /**
     * abs needs a Pool and an IntegerInterval after the receiver handle, in that order, and each
     * is passed as a handle followed by its wrapper.
     */
    public final static native long IntegerVirtualValue_abs(long jarg1, long jarg2, Pool jarg2_, long jarg3, IntegerInterval jarg3_);
    /**
     * The new value is never freed: the wrapper does not own it.
     */
    public final static native long IntegerVirtualValue_fromMinMax(long jarg1, long jarg2);
    public final static native String IntegerVirtualValue_toString(long jarg1);
    /**
     * Like the IntegerVirtualValue calls, Variable calls take only raw handles. name has a getter
     * but no setter, so it is read-only from Java.
     */
    public final static native String Variable_name_get(long jarg1);
    /**
     * userData is an untyped long slot; its meaning is up to whoever sets it.
     */
    public final static native void Variable_userData_set(long jarg1, long jarg2);
    public final static native long Variable_userData_get(long jarg1);
    public final static native void Variable_parent_set(long jarg1, long jarg2);
    public final static native long Variable_parent_get(long jarg1);
    public final static native void Variable_state_set(long jarg1, long jarg2);
    public final static native long Variable_state_get(long jarg1);
    public final static native void Variable_Global_set(long jarg1, boolean jarg2);
    public final static native boolean Variable_Global_get(long jarg1);
    public final static native void Variable_Const_set(long jarg1, boolean jarg2);
    public final static native boolean Variable_Const_get(long jarg1);
    public final static native String Variable_toString(long jarg1);
    public final static native String Variable_getFullName(long jarg1);
    /**
     * Variable lookups return 0 when there is no such member or element.
     */
    public final static native long Variable_findMember(long jarg1, String jarg2);
    /**
     * Array indices cross as BigInteger, so an index beyond the range of long can still be passed.
     */
    public final static native long Variable_findArrayElement(long jarg1, java.math.BigInteger jarg2);
    public final static native long Variable_firstElement(long jarg1);
    /**
     * Both setters take a Pool and the Variable to store, each as a handle plus wrapper. setMember
     * keys by name and setArrayElement by BigInteger index.
     */
    public final static native void Variable_setMember(long jarg1, long jarg2, Pool jarg2_, String jarg3, long jarg4, Variable jarg4_);
    public final static native void Variable_setArrayElement(long jarg1, long jarg2, Pool jarg2_, java.math.BigInteger jarg3, long jarg4, Variable jarg4_);
    public final static native boolean Variable_changedSince(long jarg1, long jarg2);
    public final static native long Variable_getPool(long jarg1, long jarg2, Pool jarg2_);
    public final static native long Variable_getValue(long jarg1);
    public final static native long Variable_newStateTag(long jarg1);
    /**
     * Warning fields follow the same set/get pattern as RegistrationInfo, with the wrapper passed
     * after the handle.
     */
    public final static native void Warning_code_set(long jarg1, Warning jarg1_, String jarg2);
    public final static native String Warning_code_get(long jarg1, Warning jarg1_);
    public final static native void Warning_message_set(long jarg1, Warning jarg1_, String jarg2);
    public final static native String Warning_message_get(long jarg1, Warning jarg1_);
    public final static native void Warning_sastId_set(long jarg1, Warning jarg1_, String jarg2);
    public final static native String Warning_sastId_get(long jarg1, Warning jarg1_);
    /**
     * positions, stacktrace and projects cross as whole Java arrays, so each set call supplies the
     * full array rather than a single element.
     */
    public final static native void Warning_positions_set(long jarg1, Warning jarg1_, WarningPosition[] jarg2);
    public final static native WarningPosition[] Warning_positions_get(long jarg1, Warning jarg1_);
    public final static native void Warning_stacktrace_set(long jarg1, Warning jarg1_, String[] jarg2);
    public final static native String[] Warning_stacktrace_get(long jarg1, Warning jarg1_);
    public final static native void Warning_projects_set(long jarg1, Warning jarg1_, String[] jarg2);
    public final static native String[] Warning_projects_get(long jarg1, Warning jarg1_);
    public final static native void Warning_cwe_set(long jarg1, Warning jarg1_, long jarg2);
    public final static native long Warning_cwe_get(long jarg1, Warning jarg1_);
    public final static native void Warning_level_set(long jarg1, Warning jarg1_, long jarg2);
    public final static native long Warning_level_get(long jarg1, Warning jarg1_);
    public final static native void Warning_favorite_set(long jarg1, Warning jarg1_, boolean jarg2);
    public final static native boolean Warning_favorite_get(long jarg1, Warning jarg1_);
    public final static native void Warning_falseAlarm_set(long jarg1, Warning jarg1_, boolean jarg2);
    public final static native boolean Warning_falseAlarm_get(long jarg1, Warning jarg1_);
    public final static native void Warning_trialMode_set(long jarg1, Warning jarg1_, boolean jarg2);
    public final static native boolean Warning_trialMode_get(long jarg1, Warning jarg1_);
    public final static native void Warning_format_set(long jarg1, Warning jarg1_, int jarg2);
    public final static native int Warning_format_get(long jarg1, Warning jarg1_);
    /**
     * Constructor overloads: _1 to _3 start with a String and _4 to _6 with a long. Within each
     * trio the later variant drops one trailing long, so _1 and _4 take two, _2 and _5 take one,
     * and _3 and _6 take none. Only _7 accepts a WarningPosition array.
     */
    public final static native long new_Warning__SWIG_0();
    public final static native long new_Warning__SWIG_1(String jarg1, String jarg2, String jarg3, int jarg4, long jarg5, long jarg6);
    public final static native long new_Warning__SWIG_2(String jarg1, String jarg2, String jarg3, int jarg4, long jarg5);
    public final static native long new_Warning__SWIG_3(String jarg1, String jarg2, String jarg3, int jarg4);
    public final static native long new_Warning__SWIG_4(long jarg1, String jarg2, String jarg3, int jarg4, long jarg5, long jarg6);
    public final static native long new_Warning__SWIG_5(long jarg1, String jarg2, String jarg3, int jarg4, long jarg5);
    public final static native long new_Warning__SWIG_6(long jarg1, String jarg2, String jarg3, int jarg4);
    public final static native long new_Warning__SWIG_7(String jarg1, String jarg2, WarningPosition[] jarg3, int jarg4, long jarg5, String jarg6, long jarg7, boolean jarg8);
    /**
     * Releases a Warning handle; do not pass the same long to any call afterward.
     */
    public final static native void delete_Warning(long jarg1);
    public final static native boolean Warning_isExternalMessage(long jarg1, Warning jarg1_);
    public final static native boolean Warning_isUpdateMessage(long jarg1, Warning jarg1_);
    public final static native boolean Warning_isTrialMessage(long jarg1, Warning jarg1_);
    public final static native boolean Warning_hasSAST(long jarg1, Warning jarg1_);
    public final static native long Warning_getEndLine(long jarg1, Warning jarg1_);
    public final static native long Warning_getStartColumn(long jarg1, Warning jarg1_);
    public final static native long Warning_getEndColumn(long jarg1, Warning jarg1_);
    public final static native String Warning_getFileUTF8(long jarg1, Warning jarg1_);
    public final static native String Warning_getSASTString(long jarg1, Warning jarg1_);
    /**
     * parse takes only the text, with no receiver handle, and returns a long.
     */
    public final static native long Warning_parse(String jarg1);
    /**
     * These three calls give old-style text, formatted text and JSON renderings of one warning,
     * each as a Java String.
     */
    public final static native String Warning_getOldstyleOutput(long jarg1, Warning jarg1_);
    public final static native String Warning_getFormattedOutput(long jarg1, Warning jarg1_);
    public final static native String Warning_getJsonOutput(long jarg1, Warning jarg1_);
    /**
     * clear takes an existing handle and returns void, so no new handle comes back from it.
     */
    public final static native void Warning_clear(long jarg1, Warning jarg1_);
}
