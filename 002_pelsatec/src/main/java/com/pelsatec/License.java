/*
 * Holds license data in public fields and derives a status, a display text, expiry checks and a
 * free-license test from them; timeout is a Unix time in seconds, compared against the current
 * clock.
 */
package com.pelsatec;

public class License {
  public static final String FREE_USER_NAME = "PVS-Studio Free";
  private static final String FREE_SERIAL_NUMBER = "FREE-FREE-FREE-FREE";

  public enum Status {
    Invalid,
    Trial,
    Timeout,
    Valid
  }

  public long timeout = 0;
  public String type = "";
  public String status = "";
  public boolean valid = false;

  public String getStatusText() {
    switch (getStatus()) {
      default:
      case Invalid:
        return "Invalid License";
      case Timeout:
        return "Expired License";
      case Trial:
        return "Trial License";
      case Valid:
        return "Valid License";
    }
  }

  public Status getStatus() {
    // Matching ignores case, and any unrecognised text, including the empty default, falls through
    // to Invalid.
    switch (status.toLowerCase()) {
      default:
      case "invalid":
        return Status.Invalid;
      case "timeout":
        return Status.Timeout;
      case "trial":
        return Status.Trial;
      case "valid":
        return Status.Valid;
    }
  }

  public boolean isTimedOut() {
    return timeout < System.currentTimeMillis()/1000;
  }

  public long getDaysLeft() {
    // Whole days by integer division of seconds: a timeout 2 days 5 hours ahead gives 2, one an
    // hour past gives 0, and one 2 days past gives -2.
    return (timeout - System.currentTimeMillis()/1000) / (24*60*60);
  }

  public boolean isEnterprise() {
    return type.contains("Enterprise");
  }

  public boolean isFreeLicense(String userName, String serialNumber) {
    return FREE_USER_NAME.equals(userName) && FREE_SERIAL_NUMBER.equals(serialNumber);
  }
}
