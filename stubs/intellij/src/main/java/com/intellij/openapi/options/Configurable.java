// Stand-in for the IntelliJ platform's com.intellij.openapi.options.Configurable: a settings page
// shown by ShowSettingsUtil.
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public interface Configurable {
    String getDisplayName();

    @Nullable
    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }

    default void disposeUIResources() {
    }

    default void cancel() {
    }
}
