package com.pelsatec.intellij.ui.page;

/**
 * A settings page that polls the registration status and stops polling when the settings close.
 */
public interface RegistrationStatusTimerStopper {
    void stopRegistrationStatusTimer();
}
