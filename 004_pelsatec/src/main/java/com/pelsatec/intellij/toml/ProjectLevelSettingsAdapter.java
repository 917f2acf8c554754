/*
 * Exposes the project-level TOML settings table as typed, read-only accessors. Each static adapter
 * pairs a key in a plugin- or analyzer-specific section with the matching all-section key, plus
 * two getters that pull the field from a deserialized ProjectLevelSettingsObject. Instance methods
 * pass these adapters to inherited routines, which combine the specific and all sections into one
 * value or list. The verificator deserializes the table by reflection using the shared type
 * adapters. getInvalidSettingsCombinations collects key pairs that must not be set together.
 */
package com.pelsatec.intellij.toml;

import com.pelsatec.intellij.PelsaTecPluginWithTomlImpl;
import com.pelsatec.toml.HelpLanguage;
import com.pelsatec.toml.TomlSettingsSerializer;
import com.pelsatec.toml.format.TomlToJavaObjectSerializableSettings;
import com.pelsatec.toml.format.commonlevel.SettingStateAndValue;
import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;
import com.pelsatec.toml.format.projectlevel.ProjectLevelSettingsObject;

import io.github.wasabithumb.jtoml.key.TomlKey;
import io.github.wasabithumb.jtoml.serial.reflect.ReflectTomlSerializer;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type argument ties the inherited routines and every adapter below to the project-level
 * deserialized shape, so getters receive a ProjectLevelSettingsObject.
 */
public class ProjectLevelSettingsAdapter extends BaseLevelSettingsAdapter<ProjectLevelSettingsObject> {

    /**
     * Top-level keys are parsed once and reused by the adapters below; they sit outside any plugin
     * or analyzer section, so those adapters pass null as the sub key.
     */
    private static final @NotNull TomlKey WORKING_DIRECTORY = TomlKey.parse("working-directory");
    private static final @NotNull TomlKey IGNORE_USER_SETTINGS = TomlKey.parse("ignore-user-settings");

    /**
     * A read-only field adapter fixed to the project file level. Subclasses reuse its constructor
     * and level but may replace the tooltip key list.
     */
    protected static class ProjectLevelOnlyReadFieldAdapter<R> extends OnlyReadFieldAdapter<@NotNull ProjectLevelSettingsObject, @Nullable R> {
        private ProjectLevelOnlyReadFieldAdapter(
                @Nullable TomlKey specificSubKey,
                @NotNull TomlKey specificSectionKey,
                @NotNull Function<@NotNull ProjectLevelSettingsObject, @Nullable R> specificFieldGetter,
                @NotNull Function<@NotNull ProjectLevelSettingsObject, @Nullable R> allFieldGetter
        ) {
            super(specificSubKey, specificSectionKey, specificFieldGetter, allFieldGetter);
        }

        @Override
        public @NotNull List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled() {
            // Both keys are listed, specific first, because a UI element can be disabled by a
            // value set in either section.
            return List.of(
                    specificSectionKey(),
                    allSectionKey());
        }

        @Override
        public @NotNull TomlFileLevel tomlFileLevel() {
            return TomlFileLevel.PROJECT;
        }
    }

    /**
     * Version is a top-level field, so both getter slots take the same method reference and the
     * all-section slot yields the same value as the specific one.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Integer> VERSION_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(null,
            TomlToJavaObjectSerializableSettings.VERSION,
            ProjectLevelSettingsObject::getVersion,
            ProjectLevelSettingsObject::getVersion);

    /**
     * These getters read the public fields directly, where the adapters using accessor methods do
     * not.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Boolean> IGNORE_USER_SETTINGS_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(
            null,
            IGNORE_USER_SETTINGS,
            (base) -> base.ignoreUserSettings,
            (all) -> all.ignoreUserSettings);

    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, String> WORKING_DIRECTORY_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(
            null,
            WORKING_DIRECTORY,
            (base) -> base.workingDirectory,
            (all) -> all.workingDirectory);

    /**
     * Same top-level pattern as version: no sub key and one getter used for both slots.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Boolean> CHECK_FOR_NEW_VERSION_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(
            null,
            TomlToJavaObjectSerializableSettings.CHECK_FOR_NEW_VERSION,
            ProjectLevelSettingsObject::getCheckForNewVersion,
            ProjectLevelSettingsObject::getCheckForNewVersion);

    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, String> LICENSE_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(
            null,
            TomlToJavaObjectSerializableSettings.LICENSE_FILE,
            ProjectLevelSettingsObject::getLicenseFile,
            ProjectLevelSettingsObject::getLicenseFile);

    /**
     * The sub key selects the plugin section. The specific getter resolves it through
     * PLUGIN_GETTER, while the all-section getter reads the shared plugins block through
     * ReadFieldAdapter.getPluginsAll.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, HelpLanguage> PLUGIN_HELP_LANGUAGE_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(PLUGIN_KEY,
            TomlKey.join(PLUGINS_PLUGIN_KEY, HELP_LANGUAGE),
            (obj) -> PLUGIN_GETTER.get(obj).helpLanguage,
            (obj) -> ReadFieldAdapter.getPluginsAll(obj).helpLanguage);

    /**
     * Analyzer adapters follow one pattern: ANALYZER_KEY as sub key, a section key joined under
     * ANALYZERS_ANALYZER_KEY, the specific value read through ANALYZER_GETTER, and the fallback
     * read from getAnalyzersAll.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Integer> ANALYZER_ANALYSIS_THREADS_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, ANALYSIS_THREADS),
            (obj) -> ANALYZER_GETTER.get(obj).getAnalysisThreads(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getAnalysisThreads());

    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Boolean> ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, KEEP_INTERMEDIATE_FILES),
            (obj) -> ANALYZER_GETTER.get(obj).getKeepIntermediateFiles(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getKeepIntermediateFiles());

    /**
     * The timeout arrives already typed as Duration, so the conversion from TOML happens during
     * deserialization and not here.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Duration> ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, FILE_ANALYSIS_TIMEOUT),
            (obj) -> ANALYZER_GETTER.get(obj).getFileAnalysisTimeout(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getFileAnalysisTimeout());

    /**
     * The key is three levels deep (analyzer section, source-tree-root, path), and both getters
     * read the path field of the object returned by getSourcetreeRoot.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, String> ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, SOURCE_TREE_ROOT, PATH),
            (obj) -> ANALYZER_GETTER.get(obj).getSourcetreeRoot().path,
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getSourcetreeRoot().path);

    /**
     * Sibling of the path adapter under the same source-tree-root table;
     * getInvalidSettingsCombinations pairs the two.
     */
    public static final @NotNull ReadFieldAdapter<ProjectLevelSettingsObject, Boolean> ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER = new ProjectLevelOnlyReadFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, SOURCE_TREE_ROOT, USE_PROJECT_DIRECTORY),
            (obj) -> ANALYZER_GETTER.get(obj).getSourcetreeRoot().useProjectDirectory,
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getSourcetreeRoot().useProjectDirectory);

    /**
     * The list variant wraps each value in SettingStateAndValue and takes the ReadListFieldAdapter
     * contract. That gives it one forbidden key pair per section, which both the
     * invalid-combination check and the tooltip draw on.
     */
    private static class ProjectLevelOnlyReadListFieldAdapter<R> extends ProjectLevelOnlyReadFieldAdapter<@NotNull SettingStateAndValue<R>> implements ReadListFieldAdapter<ProjectLevelSettingsObject, R> {
        private ProjectLevelOnlyReadListFieldAdapter(
                @Nullable TomlKey specificSubKey,
                @NotNull TomlKey specificSectionKey,
                @NotNull Function<@NotNull ProjectLevelSettingsObject, @Nullable SettingStateAndValue<R>> specificFieldGetter,
                @NotNull Function<@NotNull ProjectLevelSettingsObject, @Nullable SettingStateAndValue<R>> allFieldGetter
        ) {
            super(specificSubKey, specificSectionKey, specificFieldGetter, allFieldGetter);
        }

        @Override
        public @NotNull List<Map.Entry<TomlKey, TomlKey>> getInvalidKeysCombinations() {
            // ReadListFieldAdapter.super selects the interface default methods explicitly, since
            // this class also inherits from the read-only adapter class.
            return List.of(
                    ReadListFieldAdapter.super.getInvalidKeysCombinationForSpecificSection(),
                    ReadListFieldAdapter.super.getInvalidKeysCombinationForAllSection());
        }

        @Override
        public @NotNull List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled() {
            // Flattens the two pairs into four keys in order: the specific pair's key and value,
            // then the all pair's key and value.
            return Stream.of(getInvalidKeysCombinationForSpecificSection(), getInvalidKeysCombinationForAllSection())
                    .flatMap(pair -> Stream.of(pair.getKey(), pair.getValue()))
                    .toList();
        }
    }

    /**
     * Fail controls, rules, analysis paths and suppress files are all list settings and are merged
     * by getOverrideOrAppendList, not the single-value routine.
     */
    public static final @NotNull ReadListFieldAdapter<ProjectLevelSettingsObject, FailValidRuleControl> ANALYZER_FAILS_ADAPTER = new ProjectLevelOnlyReadListFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, FAILS),
            (obj) -> ANALYZER_GETTER.get(obj).getFails(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getFails());

    public static final @NotNull ReadListFieldAdapter<ProjectLevelSettingsObject, ValidRuleControl> ANALYZER_RULES_ADAPTER = new ProjectLevelOnlyReadListFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, RULES),
            (obj) -> ANALYZER_GETTER.get(obj).getRules(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getRules());

    public static final @NotNull ReadListFieldAdapter<ProjectLevelSettingsObject, ValidAnalysisPath> ANALYZER_ANALYSIS_PATHS_ADAPTER = new ProjectLevelOnlyReadListFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, ANALYSIS_PATHS),
            (obj) -> ANALYZER_GETTER.get(obj).getAnalysisPaths(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getAnalysisPaths());

    /**
     * Elements are deserialized as Path; getMergedSpecificAndAllSectionsSuppressFiles later
     * unwraps them.
     */
    public static final @NotNull ReadListFieldAdapter<ProjectLevelSettingsObject, Path> SUPPRESS_FILES_ADAPTER = new ProjectLevelOnlyReadListFieldAdapter<>(ANALYZER_KEY,
            TomlKey.join(ANALYZERS_ANALYZER_KEY, SUPPRESS_FILES),
            (obj) -> ANALYZER_GETTER.get(obj).getSuppressFiles(),
            (obj) -> ReadFieldAdapter.getAnalyzersAll(obj).getSuppressFiles());

    /**
     * Starts from an empty table, so every accessor sees no configured values until a populated
     * table is supplied through the other constructor.
     */
    public ProjectLevelSettingsAdapter() {
        this(TomlTable.create());
    }

    public ProjectLevelSettingsAdapter(@NotNull TomlTable tomlTable) {
        super(tomlTable);
    }

    @Override
    public @NotNull TomlToJavaObjectVerificator<@NotNull ProjectLevelSettingsObject> getVerificator() {
        // Builds a fresh verificator on each call; the reflective serializer targets
        // ProjectLevelSettingsObject and uses the shared TYPE_ADAPTERS for non-primitive field
        // types.
        return new TomlToJavaObjectVerificator<>(
                new ReflectTomlSerializer(ProjectLevelSettingsObject.class, TomlSettingsSerializer.TYPE_ADAPTERS));
    }

    @Override
    public @NotNull String getPathToTomlSettingsFile(@NotNull String projectPath) {
        // toAbsolutePath resolves a relative project-level path against the JVM's current
        // directory, so the returned string is always absolute.
        return PelsaTecPluginWithTomlImpl.getTomlSettingsProjectLevelPath(projectPath).toAbsolutePath().toString();
    }

    public @Nullable Integer getVersion() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(VERSION_ADAPTER);
    }

    public @Nullable Boolean getIgnoreUserSettings() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(IGNORE_USER_SETTINGS_ADAPTER);
    }

    public @Nullable Boolean getCheckForNewVersion() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(CHECK_FOR_NEW_VERSION_ADAPTER);
    }

    public @Nullable String getLicense() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(LICENSE_ADAPTER);
    }

    /**
     * Resolves the configured working directory against the plugin's project path. With project
     * path /proj, an empty or missing value gives /proj, "build/../out" gives /proj/out, and
     * "/tmp/x" stays /tmp/x. Paths.get throws InvalidPathException for a string the file system
     * cannot parse.
     */
    public @NotNull Path getAbsoluteNormalizedWorkingDirectory(@NotNull PelsaTecPluginWithTomlImpl<?> plugin)
            throws InvalidPathException {
        var workingDirectoryString = getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(WORKING_DIRECTORY_ADAPTER);
        var projectPath = Paths.get(plugin.getProjectPath());

        Path resultPath;
        // StringUtils.isEmpty is true for both null and "", so an unset key falls back to the
        // project path. A whitespace-only string is not empty and is resolved as a relative name.
        if (StringUtils.isEmpty(workingDirectoryString)) {
            resultPath = projectPath;
        } else {
            Path workingDiretcoryPath = Paths.get(workingDirectoryString);
            if (workingDiretcoryPath.isAbsolute()) {
                resultPath = workingDiretcoryPath;
            } else {
                // Relative values are anchored at the project path, not at the JVM's current
                // directory.
                resultPath = projectPath.resolve(workingDiretcoryPath);
            }
        }
        // normalize strips "." and ".." segments purely lexically, without touching the file
        // system or following symbolic links.
        return resultPath.normalize();
    }

    public @Nullable HelpLanguage getMergedSpecificAndAllSectionsHelpLanguage() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(PLUGIN_HELP_LANGUAGE_ADAPTER);
    }

    public @Nullable Integer getMergedSpecificAndAllSectionsAnalysisThreads() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(ANALYZER_ANALYSIS_THREADS_ADAPTER);
    }

    public @Nullable Boolean getMergedSpecificAndAllSectionsKeepInterMediateFiles() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER);
    }

    /**
     * Returns the OverrideByList from the inherited list routine unchanged, so callers keep the
     * per-element info that getMergedSpecificAndAllSectionsSuppressFiles discards.
     */
    public @NotNull OverrideByList<? extends FailValidRuleControl> getMergedSpecificAndAllSectionsFails() {
        return getOverrideOrAppendList(ANALYZER_FAILS_ADAPTER);
    }

    public @NotNull OverrideByList<? extends ValidRuleControl> getMergedSpecificAndAllSectionsRules() {
        return getOverrideOrAppendList(ANALYZER_RULES_ADAPTER);
    }

    public @NotNull OverrideByList<? extends ValidAnalysisPath> getMergedSpecificAndAllSectionsAnalysisPaths() {
        return getOverrideOrAppendList(ANALYZER_ANALYSIS_PATHS_ADAPTER);
    }

    /**
     * Unwraps each TomlArrayElementInfo to its Path value and returns an unmodifiable list,
     * dropping the OverrideByList wrapper.
     */
    public @NotNull List<? extends Path> getMergedSpecificAndAllSectionsSuppressFiles() {
        return getOverrideOrAppendList(SUPPRESS_FILES_ADAPTER)
                .list().stream()
                .map(TomlArrayElementInfo::value)
                .toList();
    }

    public @Nullable Duration getMergedSpecificAndAllSectionsFileAnalysisTimeout() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER);
    }

    public @Nullable String getMergedSpecificAndAllSectionsSourceTreeRoot() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER);
    }

    public @Nullable Boolean getMergedSpecificAndAllSectionsUseProjectDirAsSourceTreeRoot() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER);
    }

    @Override
    public @NotNull List<Map.Entry<TomlKey, TomlKey>> getInvalidSettingsCombinations() {
        // Concatenates the forbidden key pairs produced for the four list adapters with the two
        // source-tree-root pairs. Each source-tree-root pair stays within one section: specific
        // with specific, all with all.
        return Stream
                .concat(getInvalidSettingsCombinations(
                                ANALYZER_FAILS_ADAPTER,
                                ANALYZER_RULES_ADAPTER,
                                ANALYZER_ANALYSIS_PATHS_ADAPTER,
                                SUPPRESS_FILES_ADAPTER
                        ).stream(),
                        // source-tree-root path and use-project-directory must not be set together
                        Stream.of(
                                Map.entry(ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER.specificSectionKey(), ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER.specificSectionKey()),
                                Map.entry(ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER.allSectionKey(), ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER.allSectionKey())
                        )
                )
                .toList();
    }
}
