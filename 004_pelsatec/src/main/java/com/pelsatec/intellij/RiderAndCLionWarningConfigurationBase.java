/*
 * Maps the group switches and per-rule settings of WarningConfiguration onto boolean flags and a
 * disabled-rule collection in ApplicationSettings. C# has its own flags, and every other language
 * shares a single set. Reads and writes go straight to the settings fields. saveAndNotifyListeners
 * then asks the plugin to save them and runs the listeners. Subclasses supply the languages.
 */
package com.pelsatec.intellij;

import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Group switches and disabled rules kept in the Settings.xml of the Rider and CLion plugins. C and
 * C++ have a switch for every group; C# only for general analysis, micro-optimizations and OWASP.
 * A group without a switch for the language counts as disabled.
 */
public abstract class RiderAndCLionWarningConfigurationBase extends WarningConfiguration {
    /**
     * getWarningsDescriptions keeps only rules of these groups, plus fail codes, so rules of any
     * other group are never listed.
     */
    @NotNull
    private static final Collection<WarningGroup> supportedGroups = Collections.unmodifiableCollection(Arrays.asList(
            WarningGroup.GA, WarningGroup.OPTIMIZATION, WarningGroup.VIVA64, WarningGroup.CUSTOMER_SPECIFIC,
            WarningGroup.MISRA, WarningGroup.AUTOSAR, WarningGroup.OWASP));

    @NotNull
    protected final ApplicationSettings backingConfig;
    @NotNull
    private final PelsaTecPlugin<?, ?> pelsaTecPlugin;

    protected RiderAndCLionWarningConfigurationBase(@NotNull ApplicationSettings backingConfig,
                                                    @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        this.backingConfig = backingConfig;
        this.pelsaTecPlugin = pelsaTecPlugin;
    }

    @NotNull
    @Override
    public Collection<WarningGroup> getSupportedGroups() {
        return supportedGroups;
    }

    @Override
    protected boolean groupIsDisabledForLanguage(@NotNull WarningLanguage language, @NotNull WarningGroup group) {
        // For C#, VIVA64, CUSTOMER_SPECIFIC, MISRA and AUTOSAR fall to the default and return
        // true. getGroupStatus then reports them DISABLED, and shouldExecuteRule skips their
        // rules.
        if (language == WarningLanguage.CS) {
            switch (group) {
                case GA:
                    return backingConfig.DisableGAAnalysisCs;
                case OPTIMIZATION:
                    return backingConfig.DisableOPAnalysisCs;
                case OWASP:
                    return backingConfig.DisableOWASPAnalysisCs;
                default:
                    return true;
            }
        }
        switch (group) {
            case GA:
                return backingConfig.DisableGAAnalysis;
            case OPTIMIZATION:
                return backingConfig.DisableOPAnalysis;
            case VIVA64:
                return backingConfig.Disable64BitAnalysis;
            case CUSTOMER_SPECIFIC:
                return backingConfig.DisableCSAnalysis;
            case MISRA:
                return backingConfig.DisableMISRAAnalysis;
            case AUTOSAR:
                return backingConfig.DisableAUTOSARAnalysis;
            case OWASP:
                return backingConfig.DisableOWASPAnalysis;
            // For languages other than C#, a group outside the supported set, such as FAILS,
            // counts as enabled, which is the opposite of the C# default.
            default:
                return false;
        }
    }

    @Override
    protected void setGroupStatusForLanguageAndGroup(@NotNull WarningLanguage language, @NotNull WarningGroup group,
                                                     @NotNull GroupStatus status) {
        // CUSTOM and ENABLED both store false here. They differ only in whether setGroupStatus
        // then switches on every rule of the group.
        final boolean disabled = status == GroupStatus.DISABLED;
        if (language == WarningLanguage.CS) {
            switch (group) {
                case GA -> backingConfig.DisableGAAnalysisCs = disabled;
                case OPTIMIZATION -> backingConfig.DisableOPAnalysisCs = disabled;
                case OWASP -> backingConfig.DisableOWASPAnalysisCs = disabled;
                // Writing a C# group that has no flag does nothing, so that group stays disabled
                // whatever status is requested.
                default -> { }
            }
            return;
        }
        switch (group) {
            case GA -> backingConfig.DisableGAAnalysis = disabled;
            case OPTIMIZATION -> backingConfig.DisableOPAnalysis = disabled;
            case VIVA64 -> backingConfig.Disable64BitAnalysis = disabled;
            case CUSTOMER_SPECIFIC -> backingConfig.DisableCSAnalysis = disabled;
            case MISRA -> backingConfig.DisableMISRAAnalysis = disabled;
            case AUTOSAR -> backingConfig.DisableAUTOSARAnalysis = disabled;
            case OWASP -> backingConfig.DisableOWASPAnalysis = disabled;
            default -> { }
        }
    }

    @Override
    protected void disableOrEnableWarning(@NotNull String warningErrorCode, boolean enabled) {
        // Only disabled codes are stored, so a code absent from the collection counts as enabled.
        // One entry covers that code in every language.
        if (enabled) {
            backingConfig.disabledWarnings.remove(warningErrorCode);
        } else {
            backingConfig.disabledWarnings.add(warningErrorCode);
        }
    }

    @Override
    protected boolean isWarningEnabled(@NotNull String warningCode) {
        return !backingConfig.disabledWarnings.contains(warningCode);
    }

    @Override
    protected void saveAndNotifyListeners() {
        // Listeners run only after the plugin has been asked to save the settings.
        pelsaTecPlugin.savePvsPluginSettings();
        notifyListeners();
    }
}
