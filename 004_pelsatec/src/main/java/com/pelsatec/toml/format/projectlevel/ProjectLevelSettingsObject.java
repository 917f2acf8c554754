/*
 * This is the root project-level settings object mapped from TOML. Scalar settings are nullable
 * and stay null unless set, while the analyzers and plugins sections are built eagerly so their
 * getters never return null. Most values go through interface accessors, but workingDirectory and
 * ignoreUserSettings are public fields with no accessors.
 */
package com.pelsatec.toml.format.projectlevel;

import com.pelsatec.toml.format.commonlevel.Analyzers;
import com.pelsatec.toml.format.commonlevel.CommonLevelSettingsObject;
import com.pelsatec.toml.format.commonlevel.Plugins;

import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
version = 1                                              #версия формата
license-file = [file path]                               #путь к файлу лицензии
working-directory = [folder path]
ignore-user-settings = true or false
check-for-new-version = true or false
*/
@Defaulting
public class ProjectLevelSettingsObject implements CommonLevelSettingsObject {

    /**
     * On the Java side the version always starts as 1, and this class offers no setter for it.
     */
    @Key("version")
    @Nullable
    private final Integer version = 1;

    @Nullable
    @Override
    public Integer getVersion() {
        return version;
    }

    //—————————————————————————————————

    @Key("license-file")
    @Nullable
    private String licenseFile = null;

    @Override
    @Nullable
    public String getLicenseFile() {
        return licenseFile;
    }

    /**
     * The setter takes only non-null values, so once set, the license file cannot be cleared back
     * to null through it.
     */
    @Override
    public void setLicenseFile(@NotNull String licenseFile) {
        this.licenseFile = licenseFile;
    }

    //—————————————————————————————————

    @Key("check-for-new-version")
    @Nullable
    private Boolean checkForNewVersion = null;

    @Override
    @Nullable
    public Boolean getCheckForNewVersion() {
        return checkForNewVersion;
    }

    @Override
    public void setCheckForNewVersion(@NotNull Boolean checkForNewVersion) {
        this.checkForNewVersion = checkForNewVersion;
    }

    //—————————————————————————————————

    @NotNull
    @Override
    public Analyzers getAnalyzers() {
        return analyzers;
    }

    /**
     * The field has the concrete type, while getAnalyzers exposes it only through the Analyzers
     * interface.
     */
    @Key("analyzers")
    @NotNull
    private final ProjectLevelAnalyzers analyzers = new ProjectLevelAnalyzers();

    //—————————————————————————————————

    @Override
    @NotNull
    public Plugins getPlugins() {
        return plugins;
    }

    @Key("plugins")
    @NotNull
    private final Plugins plugins = new Plugins();


    /**
     * These two public fields are read and written directly. Null means the setting was not given.
     */
    @Key("working-directory")
    @Nullable
    public String workingDirectory = null;

    @Key("ignore-user-settings")
    @Nullable
    public Boolean ignoreUserSettings = null;

}
