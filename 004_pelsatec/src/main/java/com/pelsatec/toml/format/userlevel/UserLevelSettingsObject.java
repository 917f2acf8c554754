/*
 * Sits at the top of the user-level settings document, mapping top-level TOML keys to a version
 * number, a license-file string, a new-version check flag, plugin settings and the analyzers tree.
 * Scalar fields stay null until set. The nested plugins and analyzers objects are built once here
 * and returned by reference, so they are changed in place.
 */
package com.pelsatec.toml.format.userlevel;

import com.pelsatec.toml.format.commonlevel.Analyzers;
import com.pelsatec.toml.format.commonlevel.CommonLevelSettingsObject;
import com.pelsatec.toml.format.commonlevel.Plugins;

import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Defaulting
public class UserLevelSettingsObject implements CommonLevelSettingsObject {
    /**
     * Starts at 1 and, being final with no setter, cannot be changed through this class's methods.
     */
    @Key("version")
    private final @Nullable Integer version = 1;

    @Key("license-file")
    private @Nullable String licenseFile = null;

    @Key("check-for-new-version")
    private @Nullable Boolean checkForNewVersion = null;

    @Key("plugins")
    private final @NotNull Plugins plugins = new Plugins();

    @Key("analyzers")
    private final @NotNull UserLevelAnalyzers analyzers = new UserLevelAnalyzers();

    @Override
    public @Nullable Integer getVersion() {
        return version;
    }

    @Override
    public @Nullable String getLicenseFile() {
        return licenseFile;
    }

    @Override
    public void setLicenseFile(@NotNull String value) {
        this.licenseFile = value;
    }

    @Override
    public @Nullable Boolean getCheckForNewVersion() {
        return checkForNewVersion;
    }

    @Override
    public void setCheckForNewVersion(@NotNull Boolean value) {
        this.checkForNewVersion = value;
    }

    @Override
    public @NotNull Analyzers getAnalyzers() {
        return analyzers;
    }

    @Override
    public @NotNull Plugins getPlugins() {
        return plugins;
    }
}
