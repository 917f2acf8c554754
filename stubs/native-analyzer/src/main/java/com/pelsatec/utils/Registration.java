/*
 * Stand-in for the licence check of the native analyzer, which the SonarQube sensor asks through its
 * executable or library. No registry serves that analyzer, so this check always refuses.
 */
package com.pelsatec.utils;

public final class Registration {
    public enum RegistrationState {
        Valid,
        NotEnterprise,
        Invalid
    }

    private Registration() {}

    public static RegistrationState CheckRegistration(final String licensePath, final String settingsPath,
                                                      final String baseDirPath) {
        return RegistrationState.Invalid;
    }
}
