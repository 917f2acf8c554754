package com.pelsatec;

/**
 * Settings that the IDE settings pages edit. The pages back them up before an edit and restore the
 * backup on cancel; settings that keep no backup leave these calls empty.
 */
public abstract class AbstractConfig {

  public void backupCurrentSettings() {
  }

  public void restoreSettingsFromBackup() {
  }

  public void clearBackupedSettings() {
  }
}
