package com.pelsatec.toml.format.commonlevel;

import com.pelsatec.toml.format.TomlToJavaObjectSerializableSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The top level of the settings file. Scalar getters return null for an absent key, and setters
 * take no null. The analyzers and plugins sections are never null.
 */
public interface CommonLevelSettingsObject extends TomlToJavaObjectSerializableSettings {

    /**
     * Null when the version key is absent.
     */
    @Nullable Integer getVersion();

    /**
     * Get the path to the license file.
     *
     * @return the path to the license file.
     */
    @Nullable String getLicenseFile();

    /**
     * Set the path to the license file.
     *
     * @param path the path to the license file.
     */
    void setLicenseFile(@NotNull String path);

    /**
     * Get the value of the check-for-new-version setting.
     *
     * @return the current value of the check-for-new-version setting.
     */
    @Nullable Boolean getCheckForNewVersion();

    /**
     * Set the check-for-new-version value.
     *
     * @param val the new value of the setting.
     */
    void setCheckForNewVersion(@NotNull Boolean val);

    /**
     * Get analyzers second-level settings.
     *
     * @return analyzers second-level settings.
     */
    @NotNull Analyzers getAnalyzers();

    /**
     * Get plugins settings.
     *
     * @return plugins settings
     */
    @NotNull Plugins getPlugins();

}
