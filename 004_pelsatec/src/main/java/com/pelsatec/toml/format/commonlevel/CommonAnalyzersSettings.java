package com.pelsatec.toml.format.commonlevel;

import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings shared by the per-language analyzer sections. Scalar getters return null when the key
 * is absent. The setters take no null, so a value cannot be cleared through this interface. Array
 * settings come back as a state plus a value, so check the state first: INVALID_COMBINATION and an
 * absent setting both carry an empty list. getSourcetreeRoot never returns null.
 */
public interface CommonAnalyzersSettings extends TomlSecondLevelSection {

    /**
     * Get the value of the keep-intermediate-files setting.
     *
     * @return the value of the setting.
     */
    @Nullable Boolean getKeepIntermediateFiles();

    /**
     * Set the value of the keep-intermediate-files setting.
     *
     * @param b - new value of the setting.
     */
    void setKeepIntermediateFiles(@NotNull Boolean b);

    /**
     * Get the value of file-analysis-timeout setting.
     *
     * @return the time to complete the analysis of a single file.
     */
    @Nullable Duration getFileAnalysisTimeout();

    /**
     * Set the value of file-analysis-timeout setting.
     *
     * @param duration - new value of the setting.
     */
    void setFileAnalysisTimeout(@NotNull Duration duration);

    /**
     * Get the value of analysis-threads setting.
     *
     * @return  the number of threads for the analysis of a single source file.
     */
    @Nullable Integer getAnalysisThreads();

    /**
     * Set the value of analysis-threads setting
     *
     * @param val - new value of the setting.
     */
    void setAnalysisThreads(@NotNull Integer val);

    /**
     * Retrieve the value of sourcetree-root setting.
     *
     * @return the root directory or project folder
     * for file analysis.
     */
    @NotNull SourceTreeRoot getSourcetreeRoot();

    /**
     * Get the state and value of the fails setting.
     *
     * @return the state and value of the fails setting
     */
    @NotNull SettingStateAndValue<FailValidRuleControl> getFails();

    /**
     * Set new value the fails setting
     *
     * @param value new value of the fails setting
     */
    void setFails(@NotNull List<? extends FailValidRuleControl> value);

    /**
     * Get the state and value of the rules setting.
     *
     * @return the state and value of the rules setting
     */
    @NotNull SettingStateAndValue<ValidRuleControl> getRules();

    /**
     * Set new value for rules setting
     *
     * @param value - new value of the rules setting
     */
    void setRules(@NotNull List<? extends ValidRuleControl> value);

    /**
     * Get paths to files and directories
     * for analysis and exclude.
     *
     * @return the state and value of the analysis-paths setting
     */
    @NotNull SettingStateAndValue<ValidAnalysisPath> getAnalysisPaths();

    /**
     * Set new value for the analysis-paths setting
     *
     * @param paths list of files and directories for analysis and exclude
     */
    void setAnalysisPaths(@NotNull List<? extends ValidAnalysisPath> paths);

    /**
     * Get the value of suppress-files setting.
     *
     * @return the state of the setting and file list.
     */
    @NotNull SettingStateAndValue<Path> getSuppressFiles();

}
