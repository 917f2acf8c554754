/*
 * Reads one level of TOML settings into a typed settings object and answers questions about it by
 * combining an IDE-specific section with an "all" section. The constructor asks the subclass's
 * verificator for invalid keys, deserializes a copy of the table with those keys removed, and
 * keeps both the raw table and the result. Query methods never read TOML directly; they go through
 * field adapters, each holding getter functions for the specific and the all section of one
 * setting. List settings are merged by append/override state; single values use the specific value
 * when it is non-null and fall back to the all value otherwise.
 */
package com.pelsatec.intellij.toml;

import com.pelsatec.intellij.IdeTypeProvider;
import com.pelsatec.toml.format.TomlToJavaObjectSerializableSettings;
import com.pelsatec.toml.format.commonlevel.CommonAnalyzersSettings;
import com.pelsatec.toml.format.commonlevel.CommonLevelSettingsObject;
import com.pelsatec.toml.format.commonlevel.CommonPluginsSettings;
import com.pelsatec.toml.format.commonlevel.SettingStateAndValue;
import com.pelsatec.toml.format.commonlevel.TomlArraySettingState;

import io.github.wasabithumb.jtoml.key.TomlKey;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseLevelSettingsAdapter<T extends CommonLevelSettingsObject> {

    /**
     * Resolved once at class load, so every subclass and every key and getter below uses the same
     * IDE type.
     */
    @NotNull
    private static final IdeType IDE_TYPE = IdeTypeProvider.IDE_TYPE;

    @NotNull
    protected static final TomlKey PLUGIN_KEY = IDE_TYPE.plugin.key();
    /**
     * Full dotted path of this IDE's plugin table, formed by prefixing the plugin key with the
     * PLUGINS key.
     */
    @NotNull
    public static final TomlKey PLUGINS_PLUGIN_KEY = TomlKey.join(TomlToJavaObjectSerializableSettings.PLUGINS, PLUGIN_KEY);

    @NotNull
    protected static final TomlKey ANALYZER_KEY = IDE_TYPE.analyzer.key();
    @NotNull
    public static final TomlKey ANALYZERS_ANALYZER_KEY = TomlKey.join(TomlToJavaObjectSerializableSettings.ANALYZERS, ANALYZER_KEY);

    /**
     * Getters that pull this IDE's plugin or analyzer settings out of a deserialized settings
     * object.
     */
    @NotNull
    protected static final IdeType.CommonLevelSettingsObjectGetter<CommonPluginsSettings> PLUGIN_GETTER = IDE_TYPE.plugin.getter();
    @NotNull
    protected static final IdeType.CommonLevelSettingsObjectGetter<CommonAnalyzersSettings> ANALYZER_GETTER = IDE_TYPE.analyzer.getter();

    /**
     * Leaf setting names, parsed once and reused by subclasses when building adapters.
     */
    public static final TomlKey HELP_LANGUAGE = TomlKey.parse("help-language");
    public static final TomlKey ANALYSIS_THREADS = TomlKey.parse("analysis-threads");
    public static final TomlKey FILE_ANALYSIS_TIMEOUT = TomlKey.parse("file-analysis-timeout");
    public static final TomlKey USE_PROJECT_DIRECTORY = TomlKey.parse("use-project-directory");
    public static final TomlKey PATH = TomlKey.parse("path");
    public static final TomlKey SOURCE_TREE_ROOT = TomlKey.parse("source-tree-root");
    public static final TomlKey RULES = TomlKey.parse("rules");
    public static final TomlKey FAILS = TomlKey.parse("fails");
    public static final TomlKey ANALYSIS_PATHS = TomlKey.parse("analysis-paths");
    public static final TomlKey SUPPRESS_FILES = TomlKey.parse("suppress-files");
    public static final TomlKey KEEP_INTERMEDIATE_FILES = TomlKey.parse("keep-intermediate-files");

    /**
     * The table exactly as passed in, invalid keys included; key-presence checks run against this
     * table, not the filtered one.
     */
    @NotNull
    protected final TomlTable initialTomlTable;
    
    /**
     * Built only from keys the verificator accepted, so every getter runs on data without the
     * rejected keys; the field is not final, so subclasses may replace it.
     */
    @NotNull
    protected T deserializedObjectWithOnlyValidKeysAndValues;

    @NotNull
    private final Set<TomlKey> invalidTomlKeysInInitialTomlTable;

    @NotNull
    public Set<TomlKey> getInvalidTomlKeysInInitialTomlTable() {
        return invalidTomlKeysInInitialTomlTable;
    }

    /**
     * getVerificator is called here, before any subclass constructor body runs, so an override
     * must not depend on subclass instance fields. The order matters: invalid keys must be known
     * before the filtered copy is made and deserialized. The result of fromToml is cast unchecked
     * to T, so a verificator whose serializer yields another type fails only when the object is
     * used.
     */
    protected BaseLevelSettingsAdapter(            
            @NotNull final TomlTable tomlTable
    ) {
        initialTomlTable = tomlTable;
        final TomlToJavaObjectVerificator<T> verificator = getVerificator();
        invalidTomlKeysInInitialTomlTable = verificator.getInvalidTomlKeys(tomlTable);
        this.deserializedObjectWithOnlyValidKeysAndValues = (T) verificator.reflectTomlSerializer.fromToml(
                TomlToJavaObjectVerificator.createTableCopyWithoutKeys(tomlTable, invalidTomlKeysInInitialTomlTable.toArray(TomlKey[]::new))
        );
    }

    @NotNull
    public abstract TomlToJavaObjectVerificator<T> getVerificator();

    /**
     * Returns pairs of keys that must not both be set; subclasses can build them with the static
     * varargs helper below.
     */
    @NotNull
    public abstract List<Map.Entry<TomlKey, TomlKey>> getInvalidSettingsCombinations();

    @NotNull
    public abstract String getPathToTomlSettingsFile(@NotNull String sectionName);

    /**
     * An empty table answers false before any lookup; otherwise a key counts as present when the
     * lookup returns non-null.
     */
    public boolean initialTomlTableContainsKey(@NotNull final TomlKey key) {
        if (initialTomlTable.isEmpty())
            return false;
        return initialTomlTable.get(key) != null;
    }

    /**
     * A list setting counts as set in the all section only when its value list has elements, so a
     * state with an empty list reads as absent.
     */
    public boolean hasAllTomlKey(@NotNull ReadListFieldAdapter<T, ?> readListFieldAdapter) {
        return !readListFieldAdapter
                .allFieldGetter()
                .apply(deserializedObjectWithOnlyValidKeysAndValues)
                .value()
                .isEmpty();
    }

    /**
     * A single value counts as set when the all-section getter returns non-null.
     */
    public boolean hasAllTomlKey(@NotNull ReadFieldAdapter<T, ?> readFieldAdapter) {
        return readFieldAdapter
                .allFieldGetter()
                .apply(deserializedObjectWithOnlyValidKeysAndValues) != null;
    }

    public boolean hasSpecificTomlKey(@NotNull ReadListFieldAdapter<T, ?> readListFieldAdapter) {
        return !readListFieldAdapter
                .specificFieldGetter()
                .apply(deserializedObjectWithOnlyValidKeysAndValues)
                .value()
                .isEmpty();
    }

    public boolean hasSpecificTomlKey(@NotNull ReadFieldAdapter<T, ?> readFieldAdapter) {
        return readFieldAdapter
                .specificFieldGetter()
                .apply(deserializedObjectWithOnlyValidKeysAndValues) != null;
    }

    /**
     * Instance shortcut that applies the merge rules to this level's deserialized object.
     */
    @NotNull
    protected <E> OverrideByList<? extends E> getOverrideOrAppendList(@NotNull ReadListFieldAdapter<T, E> adapter) {
        return getOverrideOrAppendList(adapter, deserializedObjectWithOnlyValidKeysAndValues);
    }

    @Nullable
    protected <V> V getMergedSpecificAndAllSectionsSingleValueFromDeserializedObject(@NotNull ReadFieldAdapter<T, V> adapter) {
        return mergeSingleValue(adapter, deserializedObjectWithOnlyValidKeysAndValues);
    }

    /**
     * Tags each element with its section and the adapter's file level, then picks a result from
     * the two states. A specific override wins over the all section; an empty specific section
     * passes the all section through unchanged; a specific append joins the all list. Example: all
     * FROM_OVERRIDE [a, b] and specific FROM_APPEND [c] give FROM_OVERRIDE [a(ALL), b(ALL),
     * c(SPECIFIC)].
     */
    @NotNull
    protected static <T extends CommonLevelSettingsObject, E> OverrideByList<? extends E>
    getOverrideOrAppendList(
            @NotNull final ReadListFieldAdapter<T, E> adapter,
            @NotNull T deserializedObject
    ) {
        final OverrideByList<E> emptyOverrideByList = OverrideByList.newEmptyInstance();

        final SettingStateAndValue<E> specificStateAndValue = adapter.specificFieldGetter().apply(deserializedObject);
        final TomlArraySettingState specificState = specificStateAndValue.state();
        final List<TomlArrayElementInfo<E>> specificValuesToTomlSection = specificStateAndValue
                .value()
                .stream()
                .map(e -> new TomlArrayElementInfo<>(TomlSection.SPECIFIC, adapter.tomlFileLevel(), e))
                .toList();
        final OverrideByList<E> specificOverrideByList = new OverrideByList<>(specificState, specificValuesToTomlSection);

        final SettingStateAndValue<E> allStateAndValue = adapter.allFieldGetter().apply(deserializedObject);
        final TomlArraySettingState allState = allStateAndValue.state();
        final List<TomlArrayElementInfo<E>> allValuesToTomlSection = allStateAndValue
                .value()
                .stream()
                .map(e -> new TomlArrayElementInfo<E>(TomlSection.ALL, adapter.tomlFileLevel(), e))
                .toList();
        final OverrideByList<E> allOverrideByList = new OverrideByList<>(allState, allValuesToTomlSection);

        // Both sections unusable or both empty: nothing to contribute.
        if ((specificState == TomlArraySettingState.INVALID_COMBINATION && allState == TomlArraySettingState.INVALID_COMBINATION)
            || (specificState == TomlArraySettingState.APPEND_AND_OVERRIDE_IS_EMPTY && allState == TomlArraySettingState.APPEND_AND_OVERRIDE_IS_EMPTY)
        )
            return emptyOverrideByList;

        // An invalid specific section is ignored and the all section is used only when it holds an
        // append or override.
        if (specificState == TomlArraySettingState.INVALID_COMBINATION) {
            return switch (allState) {
                case FROM_APPEND, FROM_OVERRIDE -> allOverrideByList;
                case APPEND_AND_OVERRIDE_IS_EMPTY, INVALID_COMBINATION -> emptyOverrideByList;
            };
        }
        // The mirror case: an invalid all section leaves only the specific section, again only if
        // it holds an append or override.
        if (allState == TomlArraySettingState.INVALID_COMBINATION) {
            return switch (specificState) {
                case FROM_APPEND, FROM_OVERRIDE -> specificOverrideByList;
                case APPEND_AND_OVERRIDE_IS_EMPTY, INVALID_COMBINATION -> emptyOverrideByList;
            };
        }
        // Both states are now valid for merging; the specific section decides first.
        return switch (specificState) {
            case APPEND_AND_OVERRIDE_IS_EMPTY -> allOverrideByList;
            case FROM_OVERRIDE -> specificOverrideByList;
            case FROM_APPEND -> switch (allState) {
                case APPEND_AND_OVERRIDE_IS_EMPTY -> specificOverrideByList;
                // All-section elements come first and specific ones after, and the all state is
                // kept, so an all override stays an override with the specific items added.
                case FROM_APPEND, FROM_OVERRIDE -> new OverrideByList<>(
                        allState,
                        Stream
                                .concat(allValuesToTomlSection.stream(), specificValuesToTomlSection.stream())
                                .toList()
                );
                case INVALID_COMBINATION -> emptyOverrideByList;
            };
            case INVALID_COMBINATION -> emptyOverrideByList;
        };
    }


    /**
     * The specific value wins whenever it is non-null, otherwise the all value is returned, which
     * may itself be null. Both getters always run, because orElse takes an already computed
     * argument. Example: specific 4 and all 8 give 4; specific null and all 8 give 8.
     */
    @Nullable
    protected static <T extends CommonLevelSettingsObject, E> E
    mergeSingleValue(
            @NotNull ReadFieldAdapter<T, E> adapter,
            @NotNull T deserializedObject
    ) {
        return Optional.ofNullable(adapter.specificFieldGetter().apply(deserializedObject))
                .orElse(adapter.allFieldGetter().apply(deserializedObject));
    }

    /**
     * Concatenates each adapter's forbidden key pairs in argument order; duplicates are kept.
     */
    @NotNull
    protected static List<Map.Entry<TomlKey, TomlKey>>
    getInvalidSettingsCombinations(@NotNull ReadListFieldAdapter<?, ?>... adapters) {
        return Stream
                .of(adapters)
                .flatMap(adapter -> adapter.getInvalidKeysCombinations().stream())
                .toList();
    }

    /**
     * Result of a list merge: the state that governs it plus elements tagged with where each came
     * from.
     */
    public static final record OverrideByList<E>(
            @NotNull TomlArraySettingState tomlArraySettingState,
            @NotNull List<? extends TomlArrayElementInfo<? extends E>> list
    ) {
        /**
         * An empty result carries the APPEND_AND_OVERRIDE_IS_EMPTY state, the same state the merge
         * treats as "nothing set".
         */
        public static <E> OverrideByList<E> newEmptyInstance() {
            return new OverrideByList<>(TomlArraySettingState.APPEND_AND_OVERRIDE_IS_EMPTY, Collections.emptyList());
        }

        /**
         * Override needs both a state that asks for it and at least one element, so an override
         * state with an empty list does not demand replacement.
         */
        public boolean shouldOverride() {
            return tomlArraySettingState.shouldOverrideIfNotEmpty && !list.isEmpty();
        }
    }

    /**
     * Supplies the full key of a setting in the IDE-specific section and the optional segment that
     * names that section.
     */
    public interface SpecificTomlKeyProvider {
        @NotNull TomlKey specificSectionKey();

        @Nullable TomlKey specificSubKey();
    }

    public interface AllTomlKeyProvider extends SpecificTomlKeyProvider {
        @NotNull String TOML_KEYS_PARTS_SEPARATOR = ".";

        /**
         * Derives the all-section key by replacing every ".<subKey>." in the specific key's text
         * with ".all.". Example: "a.sub.b" with sub key "sub" becomes "a.all.all"-free "a.all.b".
         * If the sub key is null, or sits at the start or end of the key without dots on both
         * sides, the specific key is returned unchanged.
         */
        @NotNull
        default TomlKey allSectionKey() {
            final TomlKey specificSubKey = specificSubKey();
            final TomlKey specificFullKey = specificSectionKey();
            if (specificSubKey == null)
                return specificFullKey;

            return TomlKey.parse(
                    specificFullKey
                            .toString()
                            .replace(TOML_KEYS_PARTS_SEPARATOR + specificSubKey + TOML_KEYS_PARTS_SEPARATOR, ".all.")
            );
        }
    }

    /**
     * Describes how to read one setting from both sections of a deserialized object and at which
     * file level it was read.
     */
    public interface ReadFieldAdapter<T extends CommonLevelSettingsObject, R> extends AllTomlKeyProvider {
         @NotNull Function<@NotNull T, @Nullable R> specificFieldGetter();

         @NotNull Function<@NotNull T, @Nullable R> allFieldGetter();

         @NotNull TomlFileLevel tomlFileLevel();

         /**
          * Helpers that return the all subsection of plugin or analyzer settings, for use inside
          * all-section getter functions.
          */
         static @NotNull CommonPluginsSettings getPluginsAll(@NotNull CommonLevelSettingsObject pluginsSettings) {
             return pluginsSettings.getPlugins().all;
         }

         static @NotNull CommonAnalyzersSettings getAnalyzersAll(@NotNull CommonLevelSettingsObject pluginsSettings) {
             return pluginsSettings.getAnalyzers().getAll();
         }

         /**
          * Keys named to the user when the UI control for this setting is disabled.
          */
         @NotNull List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled();
    }

    /**
     * Writing goes only to the specific section; there is no setter for the all section.
     */
    public interface WriteFieldAdapter<T extends CommonLevelSettingsObject, A> {
        @NotNull BiConsumer<@NotNull T, @NotNull A> specificFieldSetter();
    }

    /**
     * Combines reading and writing of one setting under a single value type.
     */
    public interface ReadAndWriteFieldAdapter<T extends CommonLevelSettingsObject, R> extends ReadFieldAdapter<T, R>, WriteFieldAdapter<T, R> {
    }

    /**
     * Stores the two keys and two getters passed in; subclasses still supply the file level and
     * tooltip keys.
     */
    protected static abstract class OnlyReadFieldAdapter<T extends CommonLevelSettingsObject, R> implements ReadFieldAdapter<T, R> {

        @Nullable
        private final TomlKey specificSubKey;

        @NotNull
        private final TomlKey specificSectionKey;

        @NotNull
        private final Function<@NotNull T, @Nullable R> specificFieldGetter;

        @NotNull
        private final Function<@NotNull T, @Nullable R> allFieldGetter;

        @Override
        public @Nullable TomlKey specificSubKey() {
            return specificSubKey;
        }

        @Override
        public @NotNull TomlKey specificSectionKey() {
            return specificSectionKey;
        }

        @Override
        public @NotNull Function<@NotNull T, @Nullable R> specificFieldGetter() {
            return specificFieldGetter;
        }

        @Override
        public @NotNull Function<@NotNull T, @Nullable R> allFieldGetter() {
            return allFieldGetter;
        }

        protected OnlyReadFieldAdapter(
                @Nullable TomlKey specificSubKey,
                @NotNull TomlKey specificSectionKey,
                @NotNull Function<@NotNull T, @Nullable R> specificFieldGetter,
                @NotNull Function<@NotNull T, @Nullable R> allFieldGetter
        ) {
            this.specificSubKey = specificSubKey;
            this.specificSectionKey = specificSectionKey;
            this.specificFieldGetter = specificFieldGetter;
            this.allFieldGetter = allFieldGetter;
        }
    }

    /**
     * Pairs an existing read adapter with a setter, forwarding every read method to it.
     * allSectionKey is not overridden, so it is derived from the forwarded section key and sub key
     * and matches the wrapped adapter's.
     */
    protected static record ReadAndWriteFieldAdapterImpl<T extends CommonLevelSettingsObject, R>(
            @NotNull ReadFieldAdapter<@NotNull T, @NotNull R> readFieldAdapter,
            @NotNull BiConsumer<@NotNull T, @NotNull R> specificFieldSetter
    )
            implements ReadAndWriteFieldAdapter<T, R> {

        @Override
        public @NotNull TomlKey specificSectionKey() {
            return readFieldAdapter.specificSectionKey();
        }

        @Override
        public @NotNull Function<@NotNull T, @Nullable R> specificFieldGetter() {
            return readFieldAdapter.specificFieldGetter();
        }

        @Override
        public @NotNull Function<@NotNull T, @Nullable R> allFieldGetter() {
            return readFieldAdapter.allFieldGetter();
        }

        @Override
        @NotNull
        public List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled() {
            return readFieldAdapter.getKeysForShowInTooltipWhenUiElementDisabled();
        }

        @Override
        public @NotNull TomlFileLevel tomlFileLevel() {
            return readFieldAdapter.tomlFileLevel();
        }

        @Override
        public @Nullable TomlKey specificSubKey() {
            return readFieldAdapter.specificSubKey();
        }
    }

    /**
     * For list settings the getters return a state together with the values rather than a nullable
     * value, which the merge and key-presence checks rely on.
     */
    public interface ReadListFieldAdapter<T extends CommonLevelSettingsObject, E>
            extends ReadFieldAdapter<T, SettingStateAndValue<E>> {
        @Override
        @NotNull Function<@NotNull T, @NotNull SettingStateAndValue<E>> specificFieldGetter();

        @Override
        @NotNull Function<@NotNull T, @NotNull SettingStateAndValue<E>> allFieldGetter();

        @NotNull List<Map.Entry<TomlKey, TomlKey>> getInvalidKeysCombinations();

        /**
         * Setting override and append together in the specific section is a forbidden pair; this
         * builds that pair from the section key.
         */
        @NotNull
        default Map.Entry<TomlKey, TomlKey>
        getInvalidKeysCombinationForSpecificSection() {
            final TomlKey specificSection = specificSectionKey();
            return Map.entry(
                    TomlKey.join(specificSection, TomlToJavaObjectSerializableSettings.OVERRIDE),
                    TomlKey.join(specificSection, TomlToJavaObjectSerializableSettings.APPEND)
            );
        }

        /**
         * The same forbidden pair for the all section, built from the derived all-section key.
         */
        @NotNull
         default Map.Entry<TomlKey, TomlKey>
        getInvalidKeysCombinationForAllSection() {
            final TomlKey allSection = allSectionKey();
            return Map.entry(
                    TomlKey.join(allSection, TomlToJavaObjectSerializableSettings.OVERRIDE),
                    TomlKey.join(allSection, TomlToJavaObjectSerializableSettings.APPEND)
            );
        }
    }

    /**
     * The list setter accepts a nullable list.
     */
    public interface WriteListFieldAdapter<T extends CommonLevelSettingsObject, A>
            extends WriteFieldAdapter<T, List<A>>, SpecificTomlKeyProvider {
        @Override
        @NotNull BiConsumer<@NotNull T, @Nullable List<A>> specificFieldSetter();
    }

    public interface ReadAndWriteListFieldAdapter<T extends CommonLevelSettingsObject, A>
        extends WriteListFieldAdapter<T, A>, ReadListFieldAdapter<T, A> {
    }

    /**
     * Pairs a list read adapter with a list setter, forwarding every read method, including the
     * forbidden key pairs, to the wrapped adapter.
     */
    protected static record ReadAndWriteListFieldAdapterImpl<T extends CommonLevelSettingsObject, R>(
            @NotNull ReadListFieldAdapter<@NotNull T, @NotNull R> readListFieldAdapter,
            @NotNull BiConsumer<@NotNull T, @NotNull List<R>> specificFieldSetter
    )
            implements ReadAndWriteListFieldAdapter<T, R> {

        @Override
        public @NotNull Function<@NotNull T, SettingStateAndValue<R>> specificFieldGetter() {
            return readListFieldAdapter.specificFieldGetter();
        }

        @Override
        public @NotNull Function<@NotNull T, SettingStateAndValue<R>> allFieldGetter() {
            return readListFieldAdapter.allFieldGetter();
        }

        @Override
        public @NotNull List<TomlKey> getKeysForShowInTooltipWhenUiElementDisabled() {
            return readListFieldAdapter.getKeysForShowInTooltipWhenUiElementDisabled();
        }

        @Override
        public @NotNull TomlFileLevel tomlFileLevel() {
            return readListFieldAdapter.tomlFileLevel();
        }

        @Override
        public @NotNull List<Map.Entry<TomlKey, TomlKey>> getInvalidKeysCombinations() {
            return readListFieldAdapter.getInvalidKeysCombinations();
        }

        @Override
        public @Nullable TomlKey specificSubKey() {
            return readListFieldAdapter.specificSubKey();
        }

        @Override
        public @NotNull TomlKey specificSectionKey() {
            return readListFieldAdapter.specificSectionKey();
        }
    }
}
