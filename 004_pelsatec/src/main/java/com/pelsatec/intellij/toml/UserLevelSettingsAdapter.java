/*
 * Exposes the user-level TOML settings as typed getters and setters over a deserialized
 * UserLevelSettingsObject, with one static field adapter per setting. Each adapter pairs a getter
 * for the plugin-specific section with a getter for the shared section. Reads can therefore return
 * the specific value alone or a merge of both, while writes reach only the specific section
 * through the adapter's setter. Setters change the in-memory object, and getTableForSavingToFile
 * later reserializes that object, adds template defaults and lays the result over initialTomlTable
 * so that file key order and comments carry over.
 */
package com.pelsatec.intellij.toml;

import com.pelsatec.intellij.PluginSettingsWithToml;
import com.pelsatec.intellij.PelsaTecPluginWithTomlImpl;
import com.pelsatec.toml.HelpLanguage;
import com.pelsatec.toml.TomlSettingsSerializer;
import com.pelsatec.toml.format.TomlToJavaObjectSerializableSettings;
import com.pelsatec.toml.format.commonlevel.SettingStateAndValue;
import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;
import com.pelsatec.toml.format.userlevel.UserLevelSettingsObject;

import io.github.wasabithumb.jtoml.comment.Comment;
import io.github.wasabithumb.jtoml.comment.Comments;
import io.github.wasabithumb.jtoml.key.TomlKey;
import io.github.wasabithumb.jtoml.serial.reflect.ReflectTomlSerializer;
import io.github.wasabithumb.jtoml.value.TomlValue;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every adapter declared here is built on the nested read adapters below, so each reports
 * TomlFileLevel.USER, and the settings path is always the user-level one.
 */
public class UserLevelSettingsAdapter extends BaseLevelSettingsAdapter<UserLevelSettingsObject> {
    /**
     * Read adapter for a single user-level value: tooltips for a disabled UI element point only at
     * the shared-section key, and the reported level is always USER.
     */
    private static class UserLevelOnlyReadFieldAdapter<R>
            extends OnlyReadFieldAdapter<UserLevelSettingsObject, R> {
        private UserLevelOnlyReadFieldAdapter(@Nullable TomlKey specificSubKey,
                                              @NotNull TomlKey specificSectionKey,
                                              @NotNull Function<@NotNull UserLevelSettingsObject, @Nullable R>
                                                      specificFieldGetter,
                                              @NotNull Function<@NotNull UserLevelSettingsObject, @Nullable R>
                                                      allFieldGetter) {
            super(specificSubKey, specificSectionKey, specificFieldGetter, allFieldGetter);
        }

        @Override
        public @NotNull List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled() {
            return List.of(allSectionKey());
        }

        @Override
        public @NotNull TomlFileLevel tomlFileLevel() {
            return TomlFileLevel.USER;
        }
    }

    /**
     * List variant of the user-level read adapter; its getters return a SettingStateAndValue whose
     * value() is streamed as the list's elements.
     */
    private static class UserLevelOnlyReadListFieldAdapter<R>
            extends UserLevelOnlyReadFieldAdapter<SettingStateAndValue<R>>
            implements ReadListFieldAdapter<UserLevelSettingsObject, R> {
        private UserLevelOnlyReadListFieldAdapter(@Nullable TomlKey specificSubKey,
                                                  @NotNull TomlKey specificSectionKey,
                                                  @NotNull Function<@NotNull UserLevelSettingsObject,
                                                          @Nullable SettingStateAndValue<R>> specificFieldGetter,
                                                  @NotNull Function<@NotNull UserLevelSettingsObject,
                                                          @Nullable SettingStateAndValue<R>> allFieldGetter) {
            super(specificSubKey, specificSectionKey, specificFieldGetter, allFieldGetter);
        }

        /**
         * Reports only the specific section's invalid key combination, computed by the interface's
         * default method; no shared-section combination is added here.
         */
        @Override
        public @NotNull List<Map.Entry<TomlKey, TomlKey>> getInvalidKeysCombinations() {
            return List.of(ReadListFieldAdapter.super.getInvalidKeysCombinationForSpecificSection());
        }

        @Override
        public @NotNull List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled() {
            return List.of(allSectionKey());
        }
    }

    /**
     * The version has a null specific subkey and both getters read the same top-level field, so
     * the merged read yields that one field.
     */
    public static final @NotNull ReadFieldAdapter<UserLevelSettingsObject, Integer> VERSION_ADAPTER =
            new UserLevelOnlyReadFieldAdapter<>(
                    null,
                    TomlToJavaObjectSerializableSettings.VERSION,
                    UserLevelSettingsObject::getVersion,
                    UserLevelSettingsObject::getVersion
            );

    public @Nullable Integer getVersion() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(VERSION_ADAPTER);
    }

    public static final @NotNull ReadFieldAdapter<UserLevelSettingsObject, Boolean> CHECK_FOR_NEW_VERSION_ADAPTER =
            new UserLevelOnlyReadFieldAdapter<>(
                    null,
                    TomlToJavaObjectSerializableSettings.CHECK_FOR_NEW_VERSION,
                    UserLevelSettingsObject::getCheckForNewVersion,
                    UserLevelSettingsObject::getCheckForNewVersion
            );

    public @Nullable Boolean getCheckForNewVersion() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(CHECK_FOR_NEW_VERSION_ADAPTER);
    }

    public static final @NotNull ReadFieldAdapter<UserLevelSettingsObject, String> LICENSE_ADAPTER =
            new UserLevelOnlyReadFieldAdapter<>(
                    null,
                    TomlToJavaObjectSerializableSettings.LICENSE_FILE,
                    UserLevelSettingsObject::getLicenseFile,
                    UserLevelSettingsObject::getLicenseFile
            );

    public @Nullable String getLicense() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(LICENSE_ADAPTER);
    }

    /**
     * The copy is built from the table reserialized from the valid in-memory values, not from
     * initialTomlTable, so it reflects unsaved setter changes but not the file's layout.
     */
    public @NotNull UserLevelSettingsAdapter createDeepCopy() {
        return new UserLevelSettingsAdapter(this.createTableFromDeserializedObjectWithOnlyValidKeysAndValues());
    }

    /**
     * Starts from an empty TOML table instead of a file's contents.
     */
    public UserLevelSettingsAdapter() {
        this(TomlTable.create());
    }

    public UserLevelSettingsAdapter(@NotNull TomlTable tomlTable) {
        super(tomlTable);
    }

    /**
     * A new verificator and reflective serializer are created on every call, including each time
     * the in-memory object is reserialized for saving or copying; the serializer uses the shared
     * TomlSettingsSerializer type adapters.
     */
    @Override
    public @NotNull TomlToJavaObjectVerificator<UserLevelSettingsObject> getVerificator() {
        return new TomlToJavaObjectVerificator<>(
                new ReflectTomlSerializer(UserLevelSettingsObject.class, TomlSettingsSerializer.TYPE_ADAPTERS)
        );
    }

    /**
     * The argument is ignored; the user-level file has one fixed location whatever the caller
     * passes.
     */
    @Override
    public @NotNull String getPathToTomlSettingsFile(@NotNull String ignored) {
        return PelsaTecPluginWithTomlImpl.getTomlSettingsUserLevelPath();
    }

    /**
     * Keyed under the plugin subkey of the plugins section; the specific getter goes through
     * PLUGIN_GETTER, the shared one through getPluginsAll, and the setter changes only the
     * specific plugin's field.
     */
    public static final @NotNull ReadAndWriteFieldAdapter<UserLevelSettingsObject, HelpLanguage>
            PLUGIN_HELP_LANGUAGE_ADAPTER =
            new ReadAndWriteFieldAdapterImpl<>(
                    new UserLevelOnlyReadFieldAdapter<>(
                            PLUGIN_KEY,
                            TomlKey.join(PLUGINS_PLUGIN_KEY,
                                    HELP_LANGUAGE),
                            obj -> PLUGIN_GETTER.get(obj).helpLanguage,
                            obj -> ReadFieldAdapter.getPluginsAll(obj).helpLanguage
                    ),
                    (obj, value) -> PLUGIN_GETTER.get(obj).helpLanguage = value
            );

    /**
     * Merges the specific and shared values through the base class; the specific-only read is the
     * next method.
     */
    public @Nullable HelpLanguage getMergedSpecificAndAllSectionsHelpLanguage() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(PLUGIN_HELP_LANGUAGE_ADAPTER);
    }

    public @Nullable HelpLanguage getSpecificSectionHelpLanguage() {
        return getSpecificSectionSingleValueFromDeserializedObject(PLUGIN_HELP_LANGUAGE_ADAPTER);
    }

    /**
     * Writes into the in-memory object only; nothing reaches the file until
     * getTableForSavingToFile reserializes it.
     */
    public void setSpecificSectionHelpLanguage(@NotNull HelpLanguage helpLanguage) {
        setSpecificSectionValueToSerializedObject(
                PLUGIN_HELP_LANGUAGE_ADAPTER,
                helpLanguage
        );
    }

    /**
     * Analyzer adapters follow one pattern: the specific value comes from ANALYZER_GETTER under
     * the analyzer subkey, and the shared value comes from getAnalyzersAll under the analyzers
     * section.
     */
    public static final @NotNull ReadAndWriteFieldAdapter<UserLevelSettingsObject, Integer>
            ANALYZER_ANALYSIS_THREADS_ADAPTER =
            new ReadAndWriteFieldAdapterImpl<>(
                    new UserLevelOnlyReadFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, ANALYSIS_THREADS),
                            obj -> ANALYZER_GETTER.get(obj).getAnalysisThreads(),
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getAnalysisThreads()
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).setAnalysisThreads(value)
            );

    public @Nullable Integer getMergedSpecificAndAllSectionsAnalysisThreads() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(ANALYZER_ANALYSIS_THREADS_ADAPTER);
    }

    public @Nullable Integer getSpecificSectionAnalysisThreads() {
        return getSpecificSectionSingleValueFromDeserializedObject(ANALYZER_ANALYSIS_THREADS_ADAPTER);
    }

    /**
     * The primitive int is boxed to Integer to match the adapter's value type.
     */
    public void setSpecificSectionAnalysisThreads(int value) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_ANALYSIS_THREADS_ADAPTER,
                value
        );
    }

    /**
     * Same analyzer pattern for a Boolean flag; the setter takes a non-null Boolean.
     */
    public static final @NotNull ReadAndWriteFieldAdapter<UserLevelSettingsObject, Boolean>
            ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER =
            new ReadAndWriteFieldAdapterImpl<>(
                    new UserLevelOnlyReadFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, KEEP_INTERMEDIATE_FILES),
                            obj -> ANALYZER_GETTER.get(obj).getKeepIntermediateFiles(),
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getKeepIntermediateFiles()
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).setKeepIntermediateFiles(value)
            );

    public @Nullable Boolean getMergedSpecificAndAllSectionsKeepInterMediateFiles() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(
                ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER
        );
    }

    public @Nullable Boolean getSpecificSectionKeepInterMediateFiles() {
        return getSpecificSectionSingleValueFromDeserializedObject(ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER);
    }

    public void setSpecificSectionKeepInterMediateFiles(@NotNull Boolean value) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_KEEP_INTERMEDIATE_FILES_ADAPTER,
                value
        );
    }

    /**
     * List adapter: its getters return SettingStateAndValue wrappers, so the merged read can
     * combine both sections' lists instead of picking one value.
     */
    public static final
    @NotNull ReadAndWriteListFieldAdapter<UserLevelSettingsObject, FailValidRuleControl> ANALYZER_FAILS_ADAPTER =
            new ReadAndWriteListFieldAdapterImpl<>(
                    new UserLevelOnlyReadListFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, FAILS),
                            obj -> ANALYZER_GETTER.get(obj).getFails(),
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getFails()
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).setFails(value)
            );

    /**
     * getOverrideOrAppendList, from the base class, combines the specific and shared lists, and
     * only its list() part is returned; elements keep their section and level tags.
     */
    public @NotNull
    List<? extends TomlArrayElementInfo<? extends FailValidRuleControl>> getMergedSpecificAndAllSectionsFails() {
        return
                this.<FailValidRuleControl>getOverrideOrAppendList(ANALYZER_FAILS_ADAPTER)
                        .list();
    }

    /**
     * Returns only the specific section's elements, each tagged with SECTION_FOR_SETTINGS and USER
     * so callers can tell them apart from merged ones.
     */
    public @NotNull
    List<? extends TomlArrayElementInfo<? extends FailValidRuleControl>> getSpecificSectionFails() {
        return getSpecificSectionListValueFromDeserializedObject(ANALYZER_FAILS_ADAPTER);
    }

    /**
     * Accepts a tagged list such as one from the merged getter, but stores only elements tagged
     * with the settings section and level. For example, a merged list of two specific elements and
     * one shared element writes back just the two.
     */
    public void setSpecificSectionFails(
            @NotNull List<? extends TomlArrayElementInfo<? extends FailValidRuleControl>> value
    ) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_FAILS_ADAPTER,
                filterOnlySpecificTomlSectionUserLevelElements(value)
        );
    }

    /**
     * Same list pattern as the fails adapter, for rule controls under the rules key.
     */
    public static final @NotNull ReadAndWriteListFieldAdapter<UserLevelSettingsObject, ValidRuleControl>
            ANALYZER_RULES_ADAPTER =
            new ReadAndWriteListFieldAdapterImpl<>(
                    new UserLevelOnlyReadListFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, RULES),
                            obj -> ANALYZER_GETTER.get(obj).getRules(),
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getRules()
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).setRules(value)
            );

    public @NotNull
    List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> getMergedSpecificAndAllSectionsRules() {
        return
                this.<ValidRuleControl>getOverrideOrAppendList(ANALYZER_RULES_ADAPTER)
                        .list();
    }

    public @NotNull
    List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> getSpecificSectionRules() {
        return getSpecificSectionListValueFromDeserializedObject(ANALYZER_RULES_ADAPTER);
    }

    public void setSpecificSectionRules(
            @NotNull List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> value
    ) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_RULES_ADAPTER,
                filterOnlySpecificTomlSectionUserLevelElements(value)
        );
    }

    /**
     * Same list pattern, for analysis paths under the analysis-paths key.
     */
    public static final @NotNull ReadAndWriteListFieldAdapter<UserLevelSettingsObject, ValidAnalysisPath>
            ANALYZER_ANALYSIS_PATHS_ADAPTER =
            new ReadAndWriteListFieldAdapterImpl<>(
                    new UserLevelOnlyReadListFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, ANALYSIS_PATHS),
                            obj -> ANALYZER_GETTER.get(obj).getAnalysisPaths(),
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getAnalysisPaths()
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).setAnalysisPaths(value)
            );

    public @NotNull
    List<? extends TomlArrayElementInfo<? extends ValidAnalysisPath>>
    getMergedSpecificAndAllSectionsAnalysisPaths() {
        return
                this.<ValidAnalysisPath>getOverrideOrAppendList(ANALYZER_ANALYSIS_PATHS_ADAPTER)
                        .list();
    }

    public @NotNull
    List<? extends TomlArrayElementInfo<? extends ValidAnalysisPath>>
    getSpecificSectionAnalysisPaths() {
        return getSpecificSectionListValueFromDeserializedObject(ANALYZER_ANALYSIS_PATHS_ADAPTER);
    }

    public void setSpecificSectionAnalysisPaths(
            @NotNull List<? extends TomlArrayElementInfo<? extends ValidAnalysisPath>> value
    ) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_ANALYSIS_PATHS_ADAPTER,
                filterOnlySpecificTomlSectionUserLevelElements(value)
        );
    }

    /**
     * Single-value Duration adapter; how the duration is written to TOML depends on the
     * serializer's type adapters.
     */
    public static final @NotNull ReadAndWriteFieldAdapter<UserLevelSettingsObject, Duration>
            ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER =
            new ReadAndWriteFieldAdapterImpl<>(
                    new UserLevelOnlyReadFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, FILE_ANALYSIS_TIMEOUT),
                            obj -> ANALYZER_GETTER.get(obj).getFileAnalysisTimeout(),
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getFileAnalysisTimeout()
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).setFileAnalysisTimeout(value)
            );

    public @Nullable Duration getMergedSpecificAndAllSectionsFileAnalysisTimeout() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(
                ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER
        );
    }

    public @Nullable Duration getSpecificSectionFileAnalysisTimeout() {
        return getSpecificSectionSingleValueFromDeserializedObject(ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER);
    }

    public void setSpecificSectionFileAnalysisTimeout(@NotNull Duration value) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_FILE_ANALYSIS_TIMEOUT_ADAPTER,
                value
        );
    }

    /**
     * The key has three segments, analyzer section, source-tree root, then path, and both getters
     * and the setter dereference getSourcetreeRoot() before touching the path field.
     */
    public static final @NotNull ReadAndWriteFieldAdapter<UserLevelSettingsObject, String>
            ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER =
            new ReadAndWriteFieldAdapterImpl<>(
                    new UserLevelOnlyReadFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, SOURCE_TREE_ROOT, PATH),
                            obj -> ANALYZER_GETTER.get(obj).getSourcetreeRoot().path,
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getSourcetreeRoot().path
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).getSourcetreeRoot().path = value
            );

    public @Nullable String getMergedSpecificAndAllSectionsSourceTreeRoot() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(
                ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER
        );
    }

    public @Nullable String getSpecificSectionSourceTreeRoot() {
        return getSpecificSectionSingleValueFromDeserializedObject(ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER);
    }

    public void setSpecificSectionSourceTreeRoot(@NotNull String value) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_SOURCE_TREE_ROOT_PATH_ADAPTER,
                value
        );
    }

    /**
     * Sibling of the path adapter, reading and writing the useProjectDirectory flag inside the
     * same source-tree root object.
     */
    public static final @NotNull ReadAndWriteFieldAdapter<UserLevelSettingsObject, Boolean>
            ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER =
            new ReadAndWriteFieldAdapterImpl<>(
                    new UserLevelOnlyReadFieldAdapter<>(
                            ANALYZER_KEY,
                            TomlKey.join(ANALYZERS_ANALYZER_KEY, SOURCE_TREE_ROOT, USE_PROJECT_DIRECTORY),
                            obj -> ANALYZER_GETTER.get(obj).getSourcetreeRoot().useProjectDirectory,
                            obj -> ReadFieldAdapter.getAnalyzersAll(obj).getSourcetreeRoot().useProjectDirectory
                    ),
                    (obj, value) -> ANALYZER_GETTER.get(obj).getSourcetreeRoot().useProjectDirectory = value
            );

    public @Nullable Boolean getMergedSpecificAndAllSectionsUseProjectDirAsSourceTreeRoot() {
        return getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(
                ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER
        );
    }

    public @Nullable Boolean getSpecificSectionUseProjectDirAsSourceTreeRoot() {
        return getSpecificSectionSingleValueFromDeserializedObject(
                ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER
        );
    }

    /**
     * The primitive boolean is boxed to Boolean for the adapter.
     */
    public void setSpecificSectionUseProjectDirAsSourceTreeRoot(boolean value) {
        setSpecificSectionValueToSerializedObject(
                ANALYZER_SOURCE_TREE_ROOT_USE_PROJECT_DIRECTORY_ADAPTER,
                value
        );
    }

    /**
     * Invalid combinations are gathered from the three list adapters only; single-value settings
     * contribute none.
     */
    @Override
    public @NotNull List<Map.Entry<TomlKey, TomlKey>> getInvalidSettingsCombinations() {
        return this.getInvalidSettingsCombinations(
                ANALYZER_FAILS_ADAPTER,
                ANALYZER_RULES_ADAPTER,
                ANALYZER_ANALYSIS_PATHS_ADAPTER
        );
    }

    /**
     * Order matters: the valid in-memory values are serialized first, template defaults fill gaps
     * in that table, and only then is the result merged with initialTomlTable for its order and
     * comments.
     */
    public @NotNull TomlTable getTableForSavingToFile() {
        TomlTable currentPluginValuesInMemory = createTableFromDeserializedObjectWithOnlyValidKeysAndValues();
        // Defaults are added to the in-memory table before merging, so they land in the result
        // with file comments wherever the file already has the key.
        setDefaultValuesFromTomlTemplate(currentPluginValuesInMemory);
        return createTableCopyWithSameOrderAndFormat(
                initialTomlTable,
                currentPluginValuesInMemory
        );
    }

    /**
     * Fills a table from the plugin's known user-level defaults without replacing values already
     * present. A primitive default is added only when the key is missing. An array default is
     * added when the key is missing or holds an empty array, and only for keys ending in OVERRIDE
     * or APPEND. Other default types are never added.
     */
    private void setDefaultValuesFromTomlTemplate(@NotNull TomlTable tomlTable) {
        for (TomlKey key : PelsaTecPluginWithTomlImpl.userLevelSettingsDefaultValuesKnownForPlugin.keys()) {
            TomlValue defaultValue = PelsaTecPluginWithTomlImpl.userLevelSettingsDefaultValuesKnownForPlugin.get(key);
            // Keys listed without a default value are skipped.
            if (defaultValue == null) {
                continue;
            }
            TomlValue currentPluginValueInMemory = tomlTable.get(key);
            // A primitive already present in memory is kept as is, and the array branch below does
            // not apply to it.
            if (defaultValue.isPrimitive() && currentPluginValueInMemory == null) {
                tomlTable.put(key, defaultValue);
                continue;
            }
            if (defaultValue.isArray()) {
                // An empty array in memory counts as unset, so a default array may replace it.
                if (currentPluginValueInMemory == null
                        || (
                        currentPluginValueInMemory.isArray() && currentPluginValueInMemory.asArray().size() == 0
                )) {
                    // Splits the key into its final segment and its parent path so the sibling
                    // OVERRIDE or APPEND key under the same parent can be checked. For example, a
                    // default key ending in OVERRIDE is added only if the sibling key ending in
                    // APPEND is absent from the table.
                    int lastKeyIndex = key.size() - 1;
                    TomlKey lastKeyPath = TomlKey.parse(key.get(lastKeyIndex));
                    TomlKey parentSubkey = key.slice(0, lastKeyIndex);
                    // A default "override"/"append" list is only added when its counterpart is absent
                    if (lastKeyPath.equals(TomlToJavaObjectSerializableSettings.OVERRIDE)) {
                        if (tomlTable.get(
                                TomlKey.join(parentSubkey, TomlToJavaObjectSerializableSettings.APPEND)
                        ) == null) {
                            tomlTable.put(key, defaultValue);
                        }
                    } else if (lastKeyPath.equals(TomlToJavaObjectSerializableSettings.APPEND)) {
                        if (tomlTable.get(
                                TomlKey.join(parentSubkey, TomlToJavaObjectSerializableSettings.OVERRIDE)
                        ) == null) {
                            tomlTable.put(key, defaultValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the specific section's list from the in-memory object and wraps each element with
     * SECTION_FOR_SETTINGS and the adapter's level, the form the setters filter on.
     */
    private <V>
    @NotNull List<? extends TomlArrayElementInfo<? extends V>> getSpecificSectionListValueFromDeserializedObject(
            @NotNull ReadListFieldAdapter<UserLevelSettingsObject, V> adapter
    ) {
        // The getter's result is dereferenced and its value() is streamed, so this relies on the
        // specific getter returning a wrapper with a list.
        return adapter.specificFieldGetter()
                .apply(this.deserializedObjectWithOnlyValidKeysAndValues)
                .value()
                .stream()
                .map(
                        value -> new TomlArrayElementInfo<>(
                                PluginSettingsWithToml.SECTION_FOR_SETTINGS,
                                adapter.tomlFileLevel(),
                                value
                        )
                ).toList();
    }

    /**
     * Specific section only, with no merge from the shared section.
     */
    private <V>
    @Nullable V getSpecificSectionSingleValueFromDeserializedObject(
            @NotNull ReadFieldAdapter<UserLevelSettingsObject, V> adapter
    ) {
        return adapter.specificFieldGetter().apply(deserializedObjectWithOnlyValidKeysAndValues);
    }

    /**
     * The shared entry point for all setters: the adapter's specific setter mutates
     * deserializedObjectWithOnlyValidKeysAndValues in place.
     */
    private <A>
    void setSpecificSectionValueToSerializedObject(@NotNull WriteFieldAdapter<UserLevelSettingsObject, A> adapter,
                                                   @NotNull A value) {
        adapter.specificFieldSetter().accept(
                this.deserializedObjectWithOnlyValidKeysAndValues,
                value
        );
    }

    /**
     * Keeps only elements whose section and level are identical (==) to the settings section and
     * level, then unwraps them. Elements from the shared section or from another level are
     * dropped, so they are never written into the specific section.
     */
    private static <E>
    @NotNull List<? extends E> filterOnlySpecificTomlSectionUserLevelElements(
            @NotNull List<? extends TomlArrayElementInfo<? extends E>> value) {
        return value
                .stream()
                .filter(
                        e -> e.tomlSection() == PluginSettingsWithToml.SECTION_FOR_SETTINGS
                                && e.tomlFileLevel() == PluginSettingsWithToml.LEVEL_FOR_SETTINGS
                        )
                .map(TomlArrayElementInfo::value)
                .toList();
    }

    /**
     * Serializes the current in-memory object, including setter changes, into a fresh table using
     * a newly built reflective serializer.
     */
    private @NotNull
    TomlTable createTableFromDeserializedObjectWithOnlyValidKeysAndValues() {
        return this.getVerificator().reflectTomlSerializer.toToml(
                this.deserializedObjectWithOnlyValidKeysAndValues
        );
    }

    /**
     * Replaces the target's comments with the source's comments; any comments already on the
     * target are cleared first.
     */
    private static void copyAllComments(@NotNull TomlValue from, @NotNull TomlValue to) {
        Comments toComments = to.comments();
        toComments.clear();
        for (Comment comment : from.comments().all()) {
            toComments.add(comment);
        }
    }

    // Builds a table keeping the file's key order and comments, with values taken from plugin memory
    private static @NotNull TomlTable createTableCopyWithSameOrderAndFormat(
            @NotNull TomlTable tomlFromFile,
            @NotNull TomlTable tomlFromPluginMemory) {

        TomlTable result = TomlTable.create();

        // The root's own comments come from the file table.
        copyAllComments(tomlFromFile, result);

        // Keys are ordered by each value's creationTime, so iteration follows the order in which
        // values were created rather than keys() order. For example, values created at 5 and 9 are
        // visited 5 first, then 9.
        TreeMap<Long, Map.Entry<TomlKey, TomlValue>> tomlKeyValuePairsFromFileOnlyNotTables = new TreeMap<>();
        // keys(false) is taken as this table's own keys, since nested tables are handled by the
        // recursion further down.
        for (TomlKey key : tomlFromFile.keys(false)) {
            TomlValue value = tomlFromFile.get(key);
            if (value != null && !value.isTable()) {
                tomlKeyValuePairsFromFileOnlyNotTables.put(value.creationTime(), Map.entry(key, value));
            }
        }

        // Non-table file entries go first, in file order, so the saved file keeps its original key
        // sequence.
        for (Map.Entry<TomlKey, TomlValue> keyValuePairFromFile
                : tomlKeyValuePairsFromFileOnlyNotTables.values()) {
            TomlKey keyFromFile = keyValuePairFromFile.getKey();
            TomlValue valueFromFile = keyValuePairFromFile.getValue();

            TomlValue pluginMemoryValue = tomlFromPluginMemory.get(keyFromFile);
            // The memory value wins but takes on the file value's comments. It is copied so the
            // memory table is not shared with the result.
            if (pluginMemoryValue != null) {
                TomlValue copyPluginMemoryValue = TomlValue.copyOf(pluginMemoryValue);
                copyAllComments(valueFromFile, copyPluginMemoryValue);
                result.put(
                        keyFromFile,
                        copyPluginMemoryValue
                );
            } else {
                // A key present in the file but absent from memory keeps the file's value
                // unchanged.
                result.put(keyFromFile, TomlValue.copyOf(valueFromFile));
            }
        }

        // Non-table keys that exist only in memory are appended after the file's keys, in their
        // own creation order.
        TreeMap<Long, Map.Entry<TomlKey, TomlValue>> tomlKeyValuePairsFromPluginMemoryOnlyNotTables = new TreeMap<>();
        for (TomlKey key : tomlFromPluginMemory.keys(false)) {
            TomlValue value = tomlFromPluginMemory.get(key);
            if (value == null || value.isTable()) {
                continue;
            }
            tomlKeyValuePairsFromPluginMemoryOnlyNotTables.put(value.creationTime(), Map.entry(key, value));
        }
        for (Map.Entry<TomlKey, TomlValue> keyValuePairFromPluginMemory
                : tomlKeyValuePairsFromPluginMemoryOnlyNotTables.values()) {
            TomlKey keyFromPluginMemory = keyValuePairFromPluginMemory.getKey();
            TomlValue valueFromPluginMemory = keyValuePairFromPluginMemory.getValue();
            TomlValue resultValue = result.get(keyFromPluginMemory);
            // Skips anything the file pass already placed, so memory values never overwrite or
            // duplicate entries already in the result.
            if (valueFromPluginMemory == null
                    || valueFromPluginMemory.isTable()
                    || resultValue != null) {
                continue;
            }
            TomlValue copyValueFromPluginMemory = TomlValue.copyOf(valueFromPluginMemory);
            result.put(
                    keyFromPluginMemory,
                    copyValueFromPluginMemory
            );
        }

        // Nested tables follow all plain values, again in file creation order.
        TreeMap<Long, Map.Entry<TomlKey, TomlTable>> tomlKeyValuePairsFromFileOnlyTables = new TreeMap<>();
        for (TomlKey key : tomlFromFile.keys(false)) {
            TomlValue value = tomlFromFile.get(key);
            if (value != null && value.isTable()) {
                tomlKeyValuePairsFromFileOnlyTables.put(value.creationTime(), Map.entry(key, value.asTable()));
            }
        }

        for (Map.Entry<TomlKey, TomlTable> keyValuePairFromFile : tomlKeyValuePairsFromFileOnlyTables.values()) {
            TomlKey keyFromFile = keyValuePairFromFile.getKey();
            TomlTable valueFromFile = keyValuePairFromFile.getValue();

            // When memory has no table under this key, an empty table stands in, so the recursion
            // keeps the file's nested values as they are.
            TomlTable nestedTableFromPluginMemory = TomlTable.create();
            TomlValue programValue = tomlFromPluginMemory.get(keyFromFile);
            if (programValue != null && programValue.isTable()) {
                nestedTableFromPluginMemory = programValue.asTable();
            }

            // Recurses with the same rules, so nested order and comments are preserved at every
            // depth.
            TomlTable tmpTable = createTableCopyWithSameOrderAndFormat(valueFromFile, nestedTableFromPluginMemory);
            result.put(
                    keyFromFile,
                    tmpTable
            );
        }

        // Tables found only in memory are appended last, in their creation order.
        TreeMap<Long, Map.Entry<TomlKey, TomlTable>> tomlKeyValuePairsFromPluginMemoryOnlyTables = new TreeMap<>();
        for (TomlKey key : tomlFromPluginMemory.keys(false)) {
            TomlValue value = tomlFromPluginMemory.get(key);
            if (value != null && value.isTable()) {
                tomlKeyValuePairsFromPluginMemoryOnlyTables.put(value.creationTime(), Map.entry(key, value.asTable()));
            }
        }
        for (Map.Entry<TomlKey, TomlTable> keyValuePairFromPluginMemory
                : tomlKeyValuePairsFromPluginMemoryOnlyTables.values()) {
            TomlKey keyFromPluginMemory = keyValuePairFromPluginMemory.getKey();
            TomlTable valueFromPluginMemory = keyValuePairFromPluginMemory.getValue();
            // A table already placed by the file pass is not replaced.
            TomlValue resultValue = result.get(keyFromPluginMemory);
            if (valueFromPluginMemory == null
                    || !valueFromPluginMemory.isTable()
                    || resultValue != null) {
                continue;
            }
            // A memory-only table is copied whole, with no file comments to carry over.
            TomlValue copyValueFromPluginMemory = TomlValue.copyOf(valueFromPluginMemory);
            result.put(
                    keyFromPluginMemory,
                    copyValueFromPluginMemory
            );
        }

        // For example, with file keys a=1 and b=2 and memory keys b=3 and c=4, the result is a=1,
        // then b=3 with b's file comments, then c=4.
        return result;
    }
}
