package com.pelsatec.core;

/**
 * JNI bindings. The native library must be loaded before the first call, or each method throws
 * UnsatisfiedLinkError. A long first argument is a native object pointer. Native memory is never
 * garbage collected, so every handle must be freed exactly once by its matching delete_ method.
 */
public class CoreJNI {
    /**
     * Returns a native handle that must later be released with delete_LicenseUtils.
     */
    public final static native long LicenseUtils_checkLicense(String jarg1, String jarg2);
    public final static native void delete_LicenseUtils(long jarg1);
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
     * Static value that needs no RegistrationInfo handle.
     */
    public final static native String RegistrationInfo_DefaultLicenseFile_get();
    public final static native boolean RegistrationInfo_isEnterpriseLicense(long jarg1, RegistrationInfo jarg1_);
    public final static native void RegistrationInfo_check(long jarg1, RegistrationInfo jarg1_, String jarg2);
    /**
     * Allocates a native object and returns its pointer, which must be freed through
     * delete_RegistrationInfo.
     */
    public final static native long new_RegistrationInfo();
    public final static native void delete_RegistrationInfo(long jarg1);
}
