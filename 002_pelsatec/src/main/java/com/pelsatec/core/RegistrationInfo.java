/*
 * Holds a registration record that lives in native memory; the Java object keeps only its address.
 * Every getter and setter passes that address and this object to CoreJNI, which reads or writes
 * the native field. The public constructor allocates a fresh record and owns it, while the
 * protected one wraps an existing address with whatever ownership the caller states. delete frees
 * the record only when owned, and finalize calls delete once the object is collected.
 */
package com.pelsatec.core;

public class RegistrationInfo {
  /**
   * Native address; delete sets it to zero, after which accessors pass a zero address to CoreJNI.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RegistrationInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RegistrationInfo obj) {
    // A null wrapper maps to address 0 when passed to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the free, so a repeated delete, including the one from
        // finalize, cannot free the record twice.
        swigCMemOwn = false;
        CoreJNI.delete_RegistrationInfo(swigCPtr);
      }
      // Zeroed even when not owned, which detaches a borrowed record without freeing it.
      swigCPtr = 0;
    }
  }

  public void setLicenseFile(String value) {
    CoreJNI.RegistrationInfo_licenseFile_set(swigCPtr, this, value);
  }

  public String getLicenseFile() {
    return CoreJNI.RegistrationInfo_licenseFile_get(swigCPtr, this);
  }

  public void setUsername(String value) {
    CoreJNI.RegistrationInfo_username_set(swigCPtr, this, value);
  }

  public String getUsername() {
    return CoreJNI.RegistrationInfo_username_get(swigCPtr, this);
  }

  public void setKey(String value) {
    CoreJNI.RegistrationInfo_key_set(swigCPtr, this, value);
  }

  public String getKey() {
    return CoreJNI.RegistrationInfo_key_get(swigCPtr, this);
  }

  public void setLicenseType(String value) {
    CoreJNI.RegistrationInfo_licenseType_set(swigCPtr, this, value);
  }

  public String getLicenseType() {
    return CoreJNI.RegistrationInfo_licenseType_get(swigCPtr, this);
  }

  public void setTimeout(long value) {
    CoreJNI.RegistrationInfo_timeout_set(swigCPtr, this, value);
  }

  public long getTimeout() {
    return CoreJNI.RegistrationInfo_timeout_get(swigCPtr, this);
  }

  public void setDaysLeft(long value) {
    CoreJNI.RegistrationInfo_daysLeft_set(swigCPtr, this, value);
  }

  public long getDaysLeft() {
    return CoreJNI.RegistrationInfo_daysLeft_get(swigCPtr, this);
  }

  public void setNoLicense(boolean value) {
    CoreJNI.RegistrationInfo_noLicense_set(swigCPtr, this, value);
  }

  public boolean getNoLicense() {
    return CoreJNI.RegistrationInfo_noLicense_get(swigCPtr, this);
  }

  public void setValid(boolean value) {
    CoreJNI.RegistrationInfo_valid_set(swigCPtr, this, value);
  }

  public boolean getValid() {
    return CoreJNI.RegistrationInfo_valid_get(swigCPtr, this);
  }

  public boolean isEnterpriseLicense() {
    return CoreJNI.RegistrationInfo_isEnterpriseLicense(swigCPtr, this);
  }

  public RegistrationInfo() {
    this(CoreJNI.new_RegistrationInfo(), true);
  }

}
