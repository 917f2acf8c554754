/*
 * Declares the warning configuration for C/C++ and C# projects. It passes the settings and plugin
 * to RiderAndCLionWarningConfigurationBase and reports those two languages as supported.
 */
package com.pelsatec.intellij;

import com.pelsatec.WarningLanguage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class CsCppWarningConfiguration extends RiderAndCLionWarningConfigurationBase {

    @Override
    @NotNull
    public Collection<WarningLanguage> getSupportedLanguages() {
        return supportedLanguages;
    }

    public CsCppWarningConfiguration(@NotNull ApplicationSettings backingConfig,
                                     @NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        super(backingConfig, pelsaTecPlugin);

    }

    /**
     * A fixed, read-only collection shared by every instance.
     */
    @NotNull
    private static final Collection<WarningLanguage> supportedLanguages =
        Collections.unmodifiableCollection(Arrays.asList(WarningLanguage.C_CPP, WarningLanguage.CS));
}
