/*
 * Holds one analyzer's user-level settings as TOML-mapped fields. Scalar options are nullable,
 * with null meaning unset. Each of the three list options sits in a nested holder that keeps
 * separate append and override lists. List getters ask the holder which list is in effect and
 * return it with its state. Setters read that state first and then write through
 * setAppendOrOverride, so a new value lands where the current one came from. Suppress files are
 * not stored and always read as empty.
 */
package com.pelsatec.toml.format.userlevel;

import com.pelsatec.toml.format.commonlevel.AnalysisPaths;
import com.pelsatec.toml.format.commonlevel.AppendOrOverride;
import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;
import com.pelsatec.toml.format.commonlevel.Fails;
import com.pelsatec.toml.format.commonlevel.Rules;
import com.pelsatec.toml.format.commonlevel.SettingStateAndValue;
import com.pelsatec.toml.format.commonlevel.SourceTreeRoot;
import com.pelsatec.toml.format.commonlevel.TomlArraySettingState;
import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Defaulting
public class AnalyzerSettingsWithOverrideAndAppend implements CommonAnalyzersSettings, TomlSerializable {
    /**
     * Null means the key was not set; the getters hand the null through rather than substituting a
     * default.
     */
    @Key("keep-intermediate-files")
    private @Nullable Boolean keepIntermediateFiles = null;

    @Key("file-analysis-timeout")
    private @Nullable Duration fileAnalysisTimeout = null;

    @Key("analysis-threads")
    private @Nullable Integer analysisThreads = null;

    /**
     * The final nested objects are created once here and handed out by reference, so callers
     * change them in place instead of replacing them.
     */
    @Key("source-tree-root")
    private final @NotNull SourceTreeRoot sourcetreeRoot = new SourceTreeRoot();

    @Key("fails")
    private final Fails fails = new Fails();

    @Key("rules")
    private final Rules rules = new Rules();

    @Key("analysis-paths")
    private final AnalysisPaths analysisPaths = new AnalysisPaths();

    @Override
    public @Nullable Boolean getKeepIntermediateFiles() {
        return keepIntermediateFiles;
    }

    @Override
    public void setKeepIntermediateFiles(@NotNull Boolean value) {
        keepIntermediateFiles = value;
    }

    @Override
    public @Nullable Duration getFileAnalysisTimeout() {
        return fileAnalysisTimeout;
    }

    @Override
    public void setFileAnalysisTimeout(@NotNull Duration value) {
        this.fileAnalysisTimeout = value;
    }

    @Override
    public @Nullable Integer getAnalysisThreads() {
        return analysisThreads;
    }

    @Override
    public void setAnalysisThreads(@Nullable Integer value) {
        this.analysisThreads = value;
    }

    @Override
    public @NotNull SourceTreeRoot getSourcetreeRoot() {
        return sourcetreeRoot;
    }

    @Override
    public @NotNull SettingStateAndValue<FailValidRuleControl> getFails() {
        return fails.getOverrideOrAppend();
    }

    @Override
    public void setFails(@NotNull List<? extends FailValidRuleControl> value) {
        // Reads the state before writing: if the effective list came from the append key, the new
        // list replaces the append list; otherwise it goes into override.
        setAppendOrOverride(getFails().state(), fails, value);
    }

    @Override
    public @NotNull SettingStateAndValue<ValidRuleControl> getRules() {
        return rules.getOverrideOrAppend();
    }

    @Override
    public void setRules(@NotNull List<? extends ValidRuleControl> value) {
        setAppendOrOverride(getRules().state(), rules, value);
    }

    @Override
    public @NotNull SettingStateAndValue<ValidAnalysisPath> getAnalysisPaths() {
        return analysisPaths.getOverrideOrAppend();
    }

    @Override
    public void setAnalysisPaths(@NotNull List<? extends ValidAnalysisPath> value) {
        setAppendOrOverride(getAnalysisPaths().state(), analysisPaths, value);
    }

    @Override
    public @NotNull SettingStateAndValue<Path> getSuppressFiles() {
        // Returns a fresh empty list tagged as neither append nor override set, since this class
        // keeps no suppress-files key.
        return new SettingStateAndValue<>(TomlArraySettingState.APPEND_AND_OVERRIDE_IS_EMPTY, Collections.emptyList());
    }

    /**
     * Dispatches on the state returned by the holder. FROM_APPEND writes setAppend, while
     * FROM_OVERRIDE and APPEND_AND_OVERRIDE_IS_EMPTY write setOverride, so a holder with nothing
     * set starts filling its override list. Any other state leaves the holder as it was.
     */
    private static <E> void setAppendOrOverride(
            @NotNull TomlArraySettingState state,
            @NotNull AppendOrOverride<E> field,
            @NotNull List<? extends E> value
    ) {
        switch (state) {
            case FROM_APPEND:
                field.setAppend(value);
                break;
            case FROM_OVERRIDE:
            case APPEND_AND_OVERRIDE_IS_EMPTY:
                field.setOverride(value);
                break;
            default:
                break;
        }
    }
}
