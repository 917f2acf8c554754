/*
 * Wraps a native handle: each object holds a pointer and an ownership flag and frees the native
 * side through delete or finalization. The static methods check a license, one through the native
 * layer and one by comparing a name with a fixed free-user name.
 */
package com.pelsatec.core;

import com.pelsatec.License;

public class LicenseUtils {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LicenseUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LicenseUtils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if ((swigCPtr != 0)) {
      if (swigCMemOwn) {
        // Ownership is dropped and the pointer zeroed, so a later call such as finalize after an
        // explicit delete does nothing.
        swigCMemOwn = false;
        CoreJNI.delete_LicenseUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static RegistrationInfo checkLicense(String name, String code) {
    return new RegistrationInfo(CoreJNI.LicenseUtils_checkLicense(name, code), true);
  }

  public static boolean isFreeLicense(String name) {
    return License.FREE_USER_NAME.equals(name);
  }

}
