/*
 * Warning configuration for a plugin whose only supported language is ECMAScript, backed by the
 * TOML-aware plugin settings passed to the superclass. Reading and writing group status both go
 * through those settings. For ECMAScript, the GA and OWASP groups map to their own disabled flags.
 * Every other language and group combination is reported as enabled and is ignored on write.
 */
package com.pelsatec.intellij;

import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class WebStormWarningConfiguration extends PluginWithTomlWarningsConfiguration<PluginSettingsWithToml> {
    /**
     * Immutable one-element set, shared by all instances and returned as is from
     * getSupportedLanguages.
     */
    @NotNull
    private static final Collection<WarningLanguage> supportedLanguages = Collections.singleton(WarningLanguage.ECMAScript);

    @Override
    @NotNull
    public Collection<WarningLanguage> getSupportedLanguages() {
        return supportedLanguages;
    }

    public WebStormWarningConfiguration(
            @NotNull PluginSettingsWithToml webStormPluginSettings
    ) {
        super(webStormPluginSettings);
    }

    @Override
    protected boolean groupIsDisabledForLanguage(
            @NotNull WarningLanguage language,
            @NotNull WarningGroup group
    ) {
        // Only GA and OWASP can be disabled, and only for ECMAScript; every other listed language
        // or group returns false, so those warnings stay on.
        switch (group) {
            case GA: {
                switch (language) {
                    case ECMAScript: {
                        return this.pluginSettingsWithToml.getGaGroupIsDisabled();
                    }
                    case UNKNOWN:
                    case JAVA:
                    case CS:
                    case KOTLIN:
                    case PYTHON:
                    case GO:
                    case C_CPP: {
                        return false;
                    }
                }
                break;
            }
            case OWASP: {
                switch (language) {
                    case ECMAScript: {
                        return this.pluginSettingsWithToml.getOwaspGroupIsDisabled();
                    }
                    case UNKNOWN:
                    case JAVA:
                    case CS:
                    case KOTLIN:
                    case PYTHON:
                    case GO:
                    case C_CPP: {
                        return false;
                    }
                }
                break;
            }
            case CUSTOMER_SPECIFIC:
            case OPTIMIZATION:
            case MISRA:
            case FAILS:
            case AUTOSAR:
            case VIVA64:
            case UNKNOWN: {
                return false;
            }
        }

        // Reached only when the inner language switch matched no case and broke out, or when the
        // group matched none of the listed cases.
        return false;
    }

    @Override
    protected void setGroupStatusForLanguageAndGroup(
            @NotNull WarningLanguage language,
            @NotNull WarningGroup group,
            @NotNull WarningConfiguration.GroupStatus status
    ) {
        // Any status other than DISABLED is written as enabled.
        boolean isDisabled = status == WarningConfiguration.GroupStatus.DISABLED;

        // Combinations other than GA or OWASP with ECMAScript write nothing, so the stored setting
        // is left as it was.
        switch (group) {
            case GA: {
                switch (language) {
                    case ECMAScript: {
                        this.pluginSettingsWithToml.setGaGroupDisabled(isDisabled);
                        return;
                    }
                }
                break;
            }
            case OWASP: {
                switch (language) {
                    case ECMAScript: {
                        this.pluginSettingsWithToml.setOwaspGroupDisabled(isDisabled);
                        return;
                    }
                }
                break;
            }
        }
    }
}
