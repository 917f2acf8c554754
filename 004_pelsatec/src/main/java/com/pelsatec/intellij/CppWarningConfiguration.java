/*
 * Supplies the C and C++ warning configuration and turns the enabled warning groups into an
 * integer bit mask for the analysis mode. getAnalysisMode walks the groups from getSupportedGroups
 * for the single supported language and ORs in a fixed flag per group. getGroupStatusValue decides
 * whether each group counts, using the status from getGroupStatus. Unexpected groups raise a
 * project notification but leave the mask unchanged.
 */
package com.pelsatec.intellij;

import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class CppWarningConfiguration extends RiderAndCLionWarningConfigurationBase {

    /**
     * A static singleton collection shared by all instances; the size check in getAnalysisMode
     * expects it to hold exactly one language.
     */
    @NotNull
    private static final Collection<WarningLanguage> supportedLanguages = Collections.singleton(WarningLanguage.C_CPP);

    @Override
    @NotNull
    public Collection<WarningLanguage> getSupportedLanguages() {
        return supportedLanguages;
    }

    public CppWarningConfiguration(@NotNull ApplicationSettings backingConfig, @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        super(backingConfig, pelsaTecPlugin);
    }

    public int getAnalysisMode(@NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin)
    {
        Collection<WarningLanguage> supportedLanguages = getSupportedLanguages();
        // With anything other than exactly one language, a notification lists the languages and
        // the method returns 0, so no group flags are set.
        if (supportedLanguages.size() != 1)
        {
            PelsaTecPlugin.showErrorNotification(pelsaTecPlugin.getProject(), String.format(
               "The plugin configuration does not support only one %s language. Supported languages: %s.",
               WarningLanguage.C_CPP.languageText,
               String.join(
                  ", ",
                  supportedLanguages.stream().map(it -> it.languageText)
                     .collect(Collectors.toSet()))
               )
            );

            return 0;
        }

        // Each enabled group contributes its bit flag to the analysis mode mask
        int result = 0;
        // Example: only GA and MISRA enabled gives 4 | 32 = 36; all seven flagged groups enabled
        // gives 1+4+8+16+32+64+128 = 253.
        for (WarningLanguage supportedLanguage : supportedLanguages)
        {
            for (WarningGroup supportedGroup : getSupportedGroups()) {
                switch (supportedGroup) {
                    case VIVA64:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 1);
                        break;
                    case GA:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 4);
                        break;
                    case OPTIMIZATION:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 8);
                        break;
                    case CUSTOMER_SPECIFIC:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 16);
                        break;
                    case MISRA:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 32);
                        break;
                    case AUTOSAR:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 64);
                        break;
                    case OWASP:
                        result |=
                            getGroupStatusValue(supportedLanguage, supportedGroup, 128);
                        break;
                    // FAILS and UNKNOWN have no flag; if getSupportedGroups returns them, a
                    // notification is shown and the loop moves on to the next group.
                    case FAILS:
                    case UNKNOWN:
                        PelsaTecPlugin.showErrorNotification(pelsaTecPlugin.getProject(), String.format(
                            "Group %s should not be in the list of supported groups of the PVS-Studio plugin.",
                            supportedGroup.groupText));
                        break;
                    // Reached only for enum constants not listed above; they also add nothing to
                    // the mask.
                    default:
                        PelsaTecPlugin.showErrorNotification(pelsaTecPlugin.getProject(), String.format(
                            "Unknown %s group", supportedGroup.groupText));
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Returns value for every status except DISABLED and 0 for DISABLED, so the caller can OR the
     * result in unconditionally.
     */
    private int getGroupStatusValue(
        @NotNull WarningLanguage warningLanguage,
        @NotNull WarningGroup group,
        int value)
    {
        WarningConfiguration.GroupStatus groupStatus = getGroupStatus(warningLanguage, group);
        return
            (groupStatus == WarningConfiguration.GroupStatus.DISABLED)
                ? 0
                : value;
    }
}
