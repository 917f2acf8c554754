/*
 * Adapts WarningConfiguration to plugin settings. Enabled and disabled warning codes are kept as a
 * list of disabled codes in those settings, and the supported groups are fixed to GA and OWASP.
 * Saving here only notifies listeners.
 */
package com.pelsatec.intellij;

import com.pelsatec.WarningGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public abstract class PluginWithTomlWarningsConfiguration<S extends PluginSettingsWithToml> extends  WarningConfiguration {
    @NotNull
    private final static Collection<WarningGroup> supportedGroups = Collections.unmodifiableCollection(Arrays.asList(WarningGroup.GA, WarningGroup.OWASP));

    @NotNull
    protected final S pluginSettingsWithToml;

    @NotNull
    @Override
    public Collection<WarningGroup> getSupportedGroups() {
        return supportedGroups;
    }

    protected PluginWithTomlWarningsConfiguration(@NotNull S pluginSettingsWithToml) {
        this.pluginSettingsWithToml = pluginSettingsWithToml;
    }

    @Override
    protected void disableOrEnableWarning(@NotNull final String warningErrorCode, final boolean enabled) {
        if (enabled) {
            pluginSettingsWithToml.removeDisabledWarning(warningErrorCode);
        } else {
            pluginSettingsWithToml.addDisabledWarning(warningErrorCode);
        }
    }

    @Override
    protected boolean isWarningEnabled(@NotNull final String warningCode) {
        return pluginSettingsWithToml.isWarningEnabled(warningCode);
    }

    @Override
    protected void saveAndNotifyListeners() {
        notifyListeners();
    }
}
