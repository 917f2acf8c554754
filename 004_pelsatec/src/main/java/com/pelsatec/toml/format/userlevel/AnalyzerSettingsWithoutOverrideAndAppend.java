/*
 * Holds analyzer settings under the "all" key, storing each list option as one plain nullable list
 * instead of separate append and override lists. The list getters build a new SettingStateAndValue
 * on every call and derive the state from whether the list is null. Callers written for the
 * append/override variant can therefore read both classes the same way. Setters replace the whole
 * list with an unmodifiable copy. Suppress files have no key here and always read as empty.
 */
package com.pelsatec.toml.format.userlevel;

import com.pelsatec.toml.format.commonlevel.AppendOrOverride;
import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;
import com.pelsatec.toml.format.commonlevel.SettingStateAndValue;
import com.pelsatec.toml.format.commonlevel.SourceTreeRoot;
import com.pelsatec.toml.format.commonlevel.TomlArraySettingState;
import com.pelsatec.toml.format.parsers.AnalysisPath;
import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.RuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;
import io.github.wasabithumb.jtoml.serial.reflect.Defaulting;
import io.github.wasabithumb.jtoml.serial.reflect.Key;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Defaulting
public class AnalyzerSettingsWithoutOverrideAndAppend implements CommonAnalyzersSettings, TomlSerializable {
    @Key("keep-intermediate-files")
    private @Nullable Boolean keepIntermediateFiles = null;

    @Key("file-analysis-timeout")
    private @Nullable Duration fileAnalysisTimeout = null;

    @Key("analysis-threads")
    private @Nullable Integer analysisThreads = null;

    @Key("source-tree-root")
    private final @NotNull SourceTreeRoot sourcetreeRoot = new SourceTreeRoot();

    /**
     * Maps null-ness to a state: a stored list, even an empty one, reports FROM_APPEND, while a
     * null list reports APPEND_AND_OVERRIDE_IS_EMPTY.
     */
    private static final @NotNull TomlArraySettingState HAS_VALUE = TomlArraySettingState.FROM_APPEND;
    private static final @NotNull TomlArraySettingState EMPTY_VALUE = TomlArraySettingState.APPEND_AND_OVERRIDE_IS_EMPTY;

    /**
     * Typed as the broader RuleControl; getFails and getRules narrow the entries to their valid
     * subtype with AppendOrOverride.filter each time they are read.
     */
    @Key("fails")
    private @Nullable List<RuleControl> fails = null;

    @Key("rules")
    private @Nullable List<RuleControl> rules = null;

    @Key("analysis-paths")
    private @Nullable List<AnalysisPath> analysisPaths = null;

    @Override
    public @Nullable Boolean getKeepIntermediateFiles() {
        return keepIntermediateFiles;
    }

    @Override
    public void setKeepIntermediateFiles(@NotNull Boolean value) {
        this.keepIntermediateFiles = value;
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
        // Example: after setFails(List.of()) the field is an empty list, not null, so this branch
        // is skipped and the result is FROM_APPEND with no entries.
        if (fails == null) {
            return new SettingStateAndValue<>(EMPTY_VALUE, Collections.emptyList());
        } else {
            return new SettingStateAndValue<>(
                    HAS_VALUE,
                    Objects.requireNonNull(AppendOrOverride.filter(fails, FailValidRuleControl.class))
            );
        }
    }

    @Override
    public void setFails(@NotNull List<? extends FailValidRuleControl> value) {
        // List.copyOf stores an unmodifiable snapshot, so later changes to the caller's list do
        // not show up here, and it throws NullPointerException on a null element.
        this.fails = List.copyOf(value);
    }

    @Override
    public @NotNull SettingStateAndValue<ValidRuleControl> getRules() {
        if (rules == null) {
            return new SettingStateAndValue<>(EMPTY_VALUE, Collections.emptyList());
        } else {
            return new SettingStateAndValue<>(
                    HAS_VALUE,
                    Objects.requireNonNull(AppendOrOverride.filter(rules, ValidRuleControl.class))
            );
        }
    }

    @Override
    public void setRules(@NotNull List<? extends ValidRuleControl> value) {
        this.rules = List.copyOf(value);
    }

    @Override
    public @NotNull SettingStateAndValue<ValidAnalysisPath> getAnalysisPaths() {
        // Same null-to-state mapping as getFails, with the entries filtered to ValidAnalysisPath.
        if (analysisPaths == null) {
            return new SettingStateAndValue<>(EMPTY_VALUE, Collections.emptyList());
        } else {
            return new SettingStateAndValue<>(
                    HAS_VALUE,
                    Objects.requireNonNull(AppendOrOverride.filter(analysisPaths, ValidAnalysisPath.class))
            );
        }
    }

    @Override
    public void setAnalysisPaths(@NotNull List<? extends ValidAnalysisPath> value) {
        this.analysisPaths = List.copyOf(value);
    }

    @Override
    public @NotNull SettingStateAndValue<Path> getSuppressFiles() {
        // Gives the same empty result as an unset list, since no field backs this option.
        return new SettingStateAndValue<>(EMPTY_VALUE, Collections.emptyList());
    }
}
