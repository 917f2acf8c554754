/*
 * Per-analyzer settings are bound to TOML keys through jtoml. Scalar settings are nullable fields
 * that start as null and stay null until set. The list settings (fails, rules, analysis paths and
 * suppress files) live in holders whose getOverrideOrAppend reports which side holds data, as a
 * state plus a value. Each list setter first reads that state and then writes the new list back to
 * the matching side, so a list that came from the append side stays on the append side.
 */
package com.pelsatec.toml.format.projectlevel;

import com.pelsatec.toml.format.commonlevel.AnalysisPaths;
import com.pelsatec.toml.format.commonlevel.AppendOrOverride;
import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;
import com.pelsatec.toml.format.commonlevel.Fails;
import com.pelsatec.toml.format.commonlevel.Rules;
import com.pelsatec.toml.format.commonlevel.SettingStateAndValue;
import com.pelsatec.toml.format.commonlevel.SourceTreeRoot;
import com.pelsatec.toml.format.commonlevel.SuppressFiles;
import com.pelsatec.toml.format.commonlevel.TomlArraySettingState;
import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Defaulting
public class AnalyzerSettingsWithOverrideAndAppend
        implements CommonAnalyzersSettings, TomlSerializable {

    @Key("keep-intermediate-files")
    @Nullable
    private Boolean keepIntermediateFiles = null;

    @Override
    @Nullable
    public Boolean getKeepIntermediateFiles() {
        return keepIntermediateFiles;
    }

    @Override
    public void setKeepIntermediateFiles(@NotNull Boolean keepIntermediateFiles) {
        this.keepIntermediateFiles = keepIntermediateFiles;
    }

    @Key("file-analysis-timeout")
    @Nullable
    private Duration fileAnalysisTimeout = null;

    @Override
    @Nullable
    public Duration getFileAnalysisTimeout() {
        return fileAnalysisTimeout;
    }

    @Override
    public void setFileAnalysisTimeout(@NotNull Duration fileAnalysisTimeout) {
        this.fileAnalysisTimeout = fileAnalysisTimeout;
    }

    @Key("analysis-threads")
    @Nullable
    private Integer analysisThreads = null;

    @Override
    @Nullable
    public Integer getAnalysisThreads() {
        return analysisThreads;
    }

    /**
     * Unlike the other scalar setters, this one accepts null, so the thread count can be cleared
     * back to unset.
     */
    @Override
    public void setAnalysisThreads(@Nullable Integer analysisThreads) {
        this.analysisThreads = analysisThreads;
    }

    /**
     * Holders are final and created eagerly, so their getters never return null and callers change
     * them in place.
     */
    @Key("source-tree-root")
    @NotNull
    private final SourceTreeRoot sourcetreeRoot = new SourceTreeRoot();

    @Override
    @NotNull
    public SourceTreeRoot getSourcetreeRoot() {
        return sourcetreeRoot;
    }

    @Key("fails")
    private final Fails fails = new Fails();

    @Override
    @NotNull
    public SettingStateAndValue<@NotNull FailValidRuleControl> getFails() {
        // The holder decides which side is reported, along with its state.
        return fails.getOverrideOrAppend();
    }

    @Override
    public void setFails(@NotNull List<? extends FailValidRuleControl> value) {
        // The state must be read before writing, because it chooses whether the list replaces the
        // append side or the override side.
        setAppendOrOverride(getFails().state(), fails, value);
    }

    @Override
    @NotNull
    public SettingStateAndValue<@NotNull ValidRuleControl> getRules() {
        return rules.getOverrideOrAppend();
    }

    @Key("rules")
    private final Rules rules = new Rules();

    @Override
    public void setRules(@NotNull List<? extends ValidRuleControl> value) {
        setAppendOrOverride(getRules().state(), rules, value);
    }

    @Override
    @NotNull
    public SettingStateAndValue<@NotNull ValidAnalysisPath> getAnalysisPaths() {
        return analysisPaths.getOverrideOrAppend();
    }

    @Key("analysis-paths")
    private final AnalysisPaths analysisPaths = new AnalysisPaths();

    @Override
    public void setAnalysisPaths(@NotNull List<? extends ValidAnalysisPath> value) {
        setAppendOrOverride(getAnalysisPaths().state(), analysisPaths, value);
    }

    @Override
    @NotNull
    public SettingStateAndValue<@NotNull Path> getSuppressFiles() {
        return suppressFiles.getOverrideOrAppend();
    }

    /**
     * Suppress files can be read here but have no setter in this class.
     */
    @Key("suppress-files")
    private final SuppressFiles suppressFiles = new SuppressFiles();

    /**
     * FROM_APPEND writes to the append side. FROM_OVERRIDE writes to the override side. Any other
     * state is ignored without error, and the value is dropped.
     */
    private static <E> void setAppendOrOverride(@NotNull TomlArraySettingState state, @NotNull AppendOrOverride<E> field, @NotNull List<? extends E> value) {
        switch(state){
            case FROM_APPEND:
                field.setAppend(value);
                break;
            case FROM_OVERRIDE:
                field.setOverride(value);
                break;
            // When both sides are empty, a new list goes to the override side, and its state
            // becomes the one later reads report.
            case APPEND_AND_OVERRIDE_IS_EMPTY:
                field.setOverride(value);
                break;
            default:
                break;
        }
    }
}
