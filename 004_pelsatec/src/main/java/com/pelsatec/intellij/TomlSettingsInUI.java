/*
 * Maps each setting shown in the UI to its read adapters at project level and user level, and
 * works out from the TOML keys actually present how the matching UI element should look. getState
 * is the single decision point. A value at project level wins and disables the element. Otherwise
 * the user-level keys in the all section and in the specific section choose a tooltip state that
 * keeps the element enabled. List-valued settings are routed through their list adapters, and all
 * other settings use the single-field adapters.
 */
package com.pelsatec.intellij;

import com.pelsatec.intellij.toml.BaseLevelSettingsAdapter;
import com.pelsatec.intellij.toml.ProjectLevelSettingsAdapter;
import com.pelsatec.intellij.toml.UserLevelSettingsAdapter;
import com.pelsatec.toml.format.projectlevel.ProjectLevelSettingsObject;
import com.pelsatec.toml.format.userlevel.UserLevelSettingsObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum  TomlSettingsInUI
{
    /**
     * Single-value settings, flagged true for onSettingsPage; each pairs the project-level and
     * user-level adapter for the same TOML field.
     */
    HELP_LANGUAGE(true, ProjectLevelSettingsAdapter.PLUGIN_HELP_LANGUAGE_ADAPTER, UserLevelSettingsAdapter.PLUGIN_HELP_LANGUAGE_ADAPTER),
    FILE_ANALYSIS_TIMEOUT(true, ProjectLevelSettingsAdapter.ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER, UserLevelSettingsAdapter.ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER),
    SOURCE_TREE_ROOT(true, ProjectLevelSettingsAdapter.ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER, UserLevelSettingsAdapter.ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER),
    USE_PROJ_DIR_AS_SOURCE_TREE_ROOT(true, ProjectLevelSettingsAdapter.ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER, UserLevelSettingsAdapter.ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER),
    THREAD_COUNT(true, ProjectLevelSettingsAdapter.ANALYZER_ANALYSIS_THREADS_ADAPTER, UserLevelSettingsAdapter.ANALYZER_ANALYSIS_THREADS_ADAPTER),
    KEEP_INTERMEDIATE_FILES(true, ProjectLevelSettingsAdapter.ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER, UserLevelSettingsAdapter.ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER),

    /**
     * List-valued settings use the list constructor and are flagged false for onSettingsPage.
     */
    RULES(false, ProjectLevelSettingsAdapter.ANALYZER_RULES_ADAPTER, UserLevelSettingsAdapter.ANALYZER_RULES_ADAPTER),
    FAILS(false, ProjectLevelSettingsAdapter.ANALYZER_FAILS_ADAPTER, UserLevelSettingsAdapter.ANALYZER_FAILS_ADAPTER),
    ANALYSIS_PATHS(false, ProjectLevelSettingsAdapter.ANALYZER_ANALYSIS_PATHS_ADAPTER, UserLevelSettingsAdapter.ANALYZER_ANALYSIS_PATHS_ADAPTER),
    ;

    /**
     * Result of getState, whose two flags tell the UI whether to show an explanatory tooltip and
     * whether the control stays editable. Only DISABLED_BY_PROJECT_LEVEL turns the control off;
     * both user-level states keep it editable but show a tooltip.
     */
    public enum UiElementState
    {
        ENABLED(false, true),
        DISABLED_BY_PROJECT_LEVEL(true, false),
        VALUE_ONLY_IN_ALL_SECTION_BY_USER_LEVEL(true, true),
        VALUE_IN_ALL_SECTION_OVERRIDDEN_BY_SPECIFIC_SECTION_BY_USER_LEVEL(true, true),
        ;

        public final boolean showTooltipMessageInUI;
        public final boolean enableUiElement;

        UiElementState(boolean showTooltipMessageInUI, boolean enableUiElement) {
            this.showTooltipMessageInUI = showTooltipMessageInUI;
            this.enableUiElement = enableUiElement;
        }
    }

    /**
     * True for the six single-value settings and false for the three list settings.
     */
    final boolean onSettingsPage;

    @NotNull
    public final BaseLevelSettingsAdapter.ReadFieldAdapter<ProjectLevelSettingsObject,?> projectLevelAdapter;

    @NotNull
    public final BaseLevelSettingsAdapter.ReadFieldAdapter<UserLevelSettingsObject,?> userLevelAdapter;

    /**
     * Set only by the list constructor, so a non-null value is what sends the has* methods down
     * the list branch.
     */
    @Nullable
    public final BaseLevelSettingsAdapter.ReadListFieldAdapter<ProjectLevelSettingsObject,?> projectLevelAdapterList;

    @Nullable
    public final BaseLevelSettingsAdapter.ReadListFieldAdapter<UserLevelSettingsObject,?> userLevelAdapterList;

    /**
     * Single-value constructor: both list fields stay null, so every lookup uses
     * projectLevelAdapter and userLevelAdapter.
     */
    TomlSettingsInUI(
            boolean onSettingsPage,
            @NotNull BaseLevelSettingsAdapter.ReadFieldAdapter<ProjectLevelSettingsObject,?> projectLevelAdapter,
            @NotNull BaseLevelSettingsAdapter.ReadFieldAdapter<UserLevelSettingsObject,?> userLevelAdapter
    ) {
        this.onSettingsPage = onSettingsPage;

        this.projectLevelAdapter = projectLevelAdapter;
        this.userLevelAdapter = userLevelAdapter;

        this.projectLevelAdapterList = null;
        this.userLevelAdapterList = null;
    }

    TomlSettingsInUI(
            boolean onSettingsPage,
            @NotNull BaseLevelSettingsAdapter.ReadListFieldAdapter<ProjectLevelSettingsObject,?> projectLevelAdapterList,
            @NotNull BaseLevelSettingsAdapter.ReadListFieldAdapter<UserLevelSettingsObject,?> userLevelAdapterList
    ) {
        this.onSettingsPage = onSettingsPage;

        // The list adapter is stored in both fields, so projectLevelAdapter and userLevelAdapter
        // are non-null for list settings too; the assignment compiles only because
        // ReadListFieldAdapter is assignable to ReadFieldAdapter.
        this.projectLevelAdapter = this.projectLevelAdapterList = projectLevelAdapterList;
        this.userLevelAdapter = this.userLevelAdapterList = userLevelAdapterList;
    }

    /**
     * True only when getState returns DISABLED_BY_PROJECT_LEVEL, the one state whose
     * enableUiElement is false.
     */
    public boolean disabled(@NotNull PluginSettingsWithToml pluginSettings)
    {
        return !this.getState(pluginSettings).enableUiElement;
    }

    /**
     * A project-level value counts whether it sits under the specific key or the all key.
     */
    public boolean hasValueOnProjectLevel(@NotNull PluginSettingsWithToml pluginSettings)
    {
        return (this.projectLevelAdapterList != null)
                ? hasListValueOnProjectLevel(pluginSettings, this.projectLevelAdapterList)
                : hasSingleValueOnProjectLevel(pluginSettings, this.projectLevelAdapter);
    }

    @NotNull
    public UiElementState getState(@NotNull PluginSettingsWithToml pluginSettings)
    {
        // Project level is checked before user level. For example, if the project has neither key
        // and the user file has both the all key and the specific key, the result is
        // VALUE_IN_ALL_SECTION_OVERRIDDEN_BY_SPECIFIC_SECTION_BY_USER_LEVEL. The specific-section
        // check runs only after the all key is found, so a specific key alone yields ENABLED.
        return this.hasValueOnProjectLevel(pluginSettings) ? UiElementState.DISABLED_BY_PROJECT_LEVEL : (this.hasValueInAllSectionOnUserLevel(pluginSettings) ? (this.hasValueInSpecificSectionOnUserLevel(pluginSettings) ? UiElementState.VALUE_IN_ALL_SECTION_OVERRIDDEN_BY_SPECIFIC_SECTION_BY_USER_LEVEL : UiElementState.VALUE_ONLY_IN_ALL_SECTION_BY_USER_LEVEL) : UiElementState.ENABLED);
    }

    /**
     * Both user-level checks choose the list or single variant by whether userLevelAdapterList is
     * set.
     */
    private boolean hasValueInAllSectionOnUserLevel(@NotNull PluginSettingsWithToml pluginSettings)
    {
        return (this.userLevelAdapterList != null)
                ? hasListValueInAllSectionOnUserLevel(pluginSettings, this.userLevelAdapterList)
                : hasValueInAllSectionOnUserLevel(pluginSettings, this.userLevelAdapter);
    }

    private boolean hasValueInSpecificSectionOnUserLevel(@NotNull PluginSettingsWithToml pluginSettings)
    {
        return (this.userLevelAdapterList != null)
                ? hasListValueInSpecificSectionOnUserLevel(pluginSettings, this.userLevelAdapterList)
                : hasValueInSpecificSectionOnUserLevel(pluginSettings, this.userLevelAdapter);
    }

    /**
     * Project-level checks combine the specific and all keys with OR, because either one disables
     * the element.
     */
    private static boolean hasListValueOnProjectLevel(
            @NotNull PluginSettingsWithToml pluginSettings,
            @NotNull BaseLevelSettingsAdapter.ReadListFieldAdapter<ProjectLevelSettingsObject, ?> readListFieldAdapter
    ) {
        return pluginSettings.getProjectLevelSettingsAdapter().hasSpecificTomlKey(readListFieldAdapter)
                || pluginSettings.getProjectLevelSettingsAdapter().hasAllTomlKey(readListFieldAdapter);
    }

    private static boolean hasSingleValueOnProjectLevel(
            @NotNull PluginSettingsWithToml pluginSettings,
            @NotNull BaseLevelSettingsAdapter.ReadFieldAdapter<ProjectLevelSettingsObject, ?> readFieldAdapter
    ) {
        return pluginSettings.getProjectLevelSettingsAdapter().hasSpecificTomlKey(readFieldAdapter)
                || pluginSettings.getProjectLevelSettingsAdapter().hasAllTomlKey(readFieldAdapter);
    }

    /**
     * Each user-level helper asks about one key only; getState combines them to tell the all-only
     * case from the overridden case.
     */
    private static boolean hasListValueInAllSectionOnUserLevel(
            @NotNull PluginSettingsWithToml pluginSettings,
            @NotNull BaseLevelSettingsAdapter.ReadListFieldAdapter<UserLevelSettingsObject, ?> readListFieldAdapter
    ) {
        return pluginSettings.getUserLevelSettingsAdapter().hasAllTomlKey(readListFieldAdapter);
    }

    private static boolean hasValueInAllSectionOnUserLevel(
            @NotNull PluginSettingsWithToml pluginSettings,
            @NotNull BaseLevelSettingsAdapter.ReadFieldAdapter<UserLevelSettingsObject, ?> readListFieldAdapter
    ) {
        return pluginSettings.getUserLevelSettingsAdapter().hasAllTomlKey(readListFieldAdapter);
    }

    private static boolean hasListValueInSpecificSectionOnUserLevel(
            @NotNull PluginSettingsWithToml pluginSettings,
            @NotNull BaseLevelSettingsAdapter.ReadListFieldAdapter<UserLevelSettingsObject, ?> readListFieldAdapter
    ) {
        return pluginSettings.getUserLevelSettingsAdapter().hasSpecificTomlKey(readListFieldAdapter);
    }

    private static boolean hasValueInSpecificSectionOnUserLevel(
            @NotNull PluginSettingsWithToml pluginSettings,
            @NotNull BaseLevelSettingsAdapter.ReadFieldAdapter<UserLevelSettingsObject, ?> readListFieldAdapter
    ) {
        return pluginSettings.getUserLevelSettingsAdapter().hasSpecificTomlKey(readListFieldAdapter);
    }
}
