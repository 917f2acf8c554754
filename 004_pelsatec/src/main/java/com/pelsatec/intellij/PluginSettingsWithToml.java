/*
 * Combines user-level and project-level TOML settings into one configuration object for the IDE
 * plugin. It offers typed getters and setters for help language, timeout, source tree root, thread
 * count, rule and fail controls, and analysis paths. Each getter for a single value reads the
 * project-level adapter when TomlSettingsInUI reports a project value there, otherwise the
 * user-level adapter, and falls back to a plugin-wide defaults adapter when the chosen value is
 * null. The TOML value setters return early when their TomlSettingsInUI element reports disabled,
 * and otherwise write only into the user-level adapter's specific section. Rule and fail controls
 * are ordered lists in which the last control matching an id decides its state, so toggling a
 * warning appends a control rather than editing earlier ones. The backup methods swap deep copies
 * of the user-level adapter so edits can be rolled back.
 */
package com.pelsatec.intellij;

import com.pelsatec.AbstractConfig;
import com.pelsatec.WarningCategorizer;
import com.pelsatec.WarningGroup;
import com.pelsatec.intellij.toml.ProjectLevelSettingsAdapter;
import com.pelsatec.intellij.toml.TomlArrayElementInfo;
import com.pelsatec.intellij.toml.TomlFileLevel;
import com.pelsatec.intellij.toml.TomlSection;
import com.pelsatec.intellij.toml.UserLevelSettingsAdapter;
import com.pelsatec.toml.HelpLanguage;
import com.pelsatec.toml.format.parsers.AllRulesGroupRuleControls;
import com.pelsatec.toml.format.parsers.AnalysisPathType;
import com.pelsatec.toml.format.parsers.AnalysisPathsParser;
import com.pelsatec.toml.format.parsers.BaseRuleControl;
import com.pelsatec.toml.format.parsers.DisabledGroupRuleControl;
import com.pelsatec.toml.format.parsers.ExcludePath;
import com.pelsatec.toml.format.parsers.FailValidRuleControl;
import com.pelsatec.toml.format.parsers.GaGroupRuleControls;
import com.pelsatec.toml.format.parsers.GroupRuleControl;
import com.pelsatec.toml.format.parsers.OwaspGroupRuleControls;
import com.pelsatec.toml.format.parsers.RangeRuleControl;
import com.pelsatec.toml.format.parsers.RuleControlsParser;
import com.pelsatec.toml.format.parsers.SingleRuleControl;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ValidRuleControl;
import com.pelsatec.toml.format.pathfilters.PathFilterInterpreter;
import com.pelsatec.toml.format.pathfilters.RecursiveFilterAdapter;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginSettingsWithToml extends AbstractConfig {
    /**
     * Every array element this class creates itself is tagged with this section and the file level
     * below, through createWithSpecificSectionAndUserLevel.
     */
    @NotNull
    public static final TomlSection SECTION_FOR_SETTINGS = TomlSection.SPECIFIC;
    @NotNull
    public static final TomlFileLevel LEVEL_FOR_SETTINGS = TomlFileLevel.USER;
    /**
     * Built from the plugin's static default values; each single-value getter falls back to it
     * when the chosen level yields null, and getMergedValidRuleControls takes its rules when the
     * user level has none.
     */
    @NotNull
    private final UserLevelSettingsAdapter USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN;

    /**
     * Wraps a value as an array element of the specific section at user level, which is the only
     * place the mutating methods here write new elements to.
     */
    @NotNull
    public static <E> TomlArrayElementInfo<E> createWithSpecificSectionAndUserLevel(@NotNull E value) {
        return new TomlArrayElementInfo<>(SECTION_FOR_SETTINGS, LEVEL_FOR_SETTINGS, value);
    }

    /**
     * Modification time of the user-level TOML file as last sampled; -1 means the file was absent
     * at that moment, while 0 is both the initial value and what File.lastModified reports when
     * the time cannot be read.
     */
    private long lastUserLevelSettingsFileModificationTimeInMillis = 0L;

    public long lastUserLevelSettingsFileModificationTimeInMillis() {
        return lastUserLevelSettingsFileModificationTimeInMillis;
    }

    /**
     * Resamples the timestamp. Files.exists is checked first so a missing file is stored as -1
     * instead of the 0 that File.lastModified would return for it.
     */
    public void updateLastUserLevelSettingsFileModificationTimeInMillis() {
        var pluginSettingsStandardPath =
                Paths.get(PelsaTecPluginWithTomlImpl.getTomlSettingsUserLevelPath());
        if (Files.exists(pluginSettingsStandardPath)) {
            lastUserLevelSettingsFileModificationTimeInMillis = pluginSettingsStandardPath.toFile().lastModified();
        } else {
            lastUserLevelSettingsFileModificationTimeInMillis = -1L;
        }
    }

    /**
     * Starts as an empty adapter and is swapped as a whole through setSettingsProjectLevel;
     * getters consult it per setting only when TomlSettingsInUI reports a project-level value.
     */
    @NotNull
    private ProjectLevelSettingsAdapter projectLevelSettingsAdapter = new ProjectLevelSettingsAdapter();

    @NotNull
    private UserLevelSettingsAdapter userLevelSettingsAdapter;

    /**
     * Deep copy taken by backupCurrentSettings; null means no backup, in which case
     * restoreSettingsFromBackup leaves the current adapter unchanged.
     */
    @Nullable
    private UserLevelSettingsAdapter userLevelSettingsAdapterBackup = null;

    /**
     * Replaces the whole project adapter with no disabled check, unlike the value setters below.
     */
    public void setSettingsProjectLevel(@NotNull ProjectLevelSettingsAdapter projectLevelSettingsAdapter) {
        this.projectLevelSettingsAdapter = projectLevelSettingsAdapter;
    }

    @NotNull
    public ProjectLevelSettingsAdapter getProjectLevelSettingsAdapter() {
        return projectLevelSettingsAdapter;
    }

    @NotNull
    public UserLevelSettingsAdapter getUserLevelSettingsAdapter() {
        return userLevelSettingsAdapter;
    }

    /**
     * Both public constructors delegate to the private one, so each instance gets a fresh project
     * adapter, a defaults adapter and a sampled file timestamp.
     */
    public PluginSettingsWithToml() {
        this(new UserLevelSettingsAdapter(), new ProjectLevelSettingsAdapter());
    }
    public PluginSettingsWithToml(@NotNull UserLevelSettingsAdapter userLevelSettingsAdapter) {
        this(userLevelSettingsAdapter, new ProjectLevelSettingsAdapter());
    }

    /**
     * The defaults adapter and the file timestamp are set up before the adapters are stored; the
     * timestamp sampling does not depend on the adapters.
     */
    private PluginSettingsWithToml(@NotNull UserLevelSettingsAdapter userLevelSettingsAdapter,
                                   @NotNull ProjectLevelSettingsAdapter projectLevelSettingsAdapter) {
        USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN =
                new UserLevelSettingsAdapter(PelsaTecPluginWithTomlImpl.userLevelSettingsDefaultValuesKnownForPlugin);
        this.updateLastUserLevelSettingsFileModificationTimeInMillis();
        this.userLevelSettingsAdapter = userLevelSettingsAdapter;
        this.projectLevelSettingsAdapter = projectLevelSettingsAdapter;
    }

    @Override
    public void backupCurrentSettings() {
        userLevelSettingsAdapterBackup = userLevelSettingsAdapter.createDeepCopy();
    }

    /**
     * Copies the backup again instead of adopting it, so the stored backup stays untouched and can
     * be restored repeatedly until clearBackupedSettings drops it.
     */
    @Override
    public void restoreSettingsFromBackup() {
        if (userLevelSettingsAdapterBackup != null) {
            userLevelSettingsAdapter = userLevelSettingsAdapterBackup.createDeepCopy();
        }
    }

    @Override
    public void clearBackupedSettings() {
        userLevelSettingsAdapterBackup = null;
    }

    /**
     * Collects the state of each TomlSettingsInUI entry whose onSettingsPage flag is set, in enum
     * declaration order; each state is computed against this instance.
     */
    @NotNull
    public List<TomlSettingsInUI.UiElementState> getSettingsPageSettingsStates(
            @NotNull PelsaTecPluginWithTomlImpl<?> pvsPlugin
    ) {
        return Arrays
                .stream(TomlSettingsInUI.values())
                .filter(e -> e.onSettingsPage)
                .map(e -> e.getState(this))
                .toList();
    }

    /**
     * Kept only in this object; unlike the other settings they are neither read from nor written
     * to either TOML adapter.
     */
    @NotNull private String userName = "";
    @NotNull private String licenseKey = "";

    @NotNull
    public String getUserName() {
        return userName;
    }

    public void setUserName(@NotNull String userName) {
        this.userName = userName;
    }

    @NotNull
    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(@NotNull String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * UI-facing language choice; setHelpLanguage and getHelpLanguage translate it one-to-one to
     * HelpLanguage EN and RU.
     */
    public enum IntegratedHelpLanguage {
        English, Russian
    }

    /**
     * Ignored when the HELP_LANGUAGE element reports disabled; otherwise the value goes to the
     * user level's specific section only, never to the project adapter, so a project-level value
     * keeps taking precedence on read.
     */
    public void setHelpLanguage(@NotNull IntegratedHelpLanguage value) {
        if (TomlSettingsInUI.HELP_LANGUAGE.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionHelpLanguage(
                switch (value) {
                    case English -> HelpLanguage.EN;
                    case Russian -> HelpLanguage.RU;
                }
        );
    }

    @NotNull
    public IntegratedHelpLanguage getHelpLanguage() {
        // A project-level value wins over the user level; each level's
        // MergedSpecificAndAllSections getter decides what that level reports.
        var helpLanguage = TomlSettingsInUI.HELP_LANGUAGE.hasValueOnProjectLevel(this)
                ?  projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsHelpLanguage()
                : userLevelSettingsAdapter.getMergedSpecificAndAllSectionsHelpLanguage();
        if (helpLanguage == null) {
            helpLanguage = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionHelpLanguage();
        }
        // requireNonNull throws NullPointerException if even the defaults adapter has no help
        // language; the switch covers both HelpLanguage constants.
        return switch (Objects.requireNonNull(helpLanguage)) {
            case EN -> IntegratedHelpLanguage.English;
            case RU -> IntegratedHelpLanguage.Russian;
        };
    }

    /**
     * Stored as a Duration of whole minutes, so a value set here reads back unchanged unless a
     * project-level value takes over.
     */
    public void setAnalysisTimeoutInMinutes(int minutes) {
        if (TomlSettingsInUI.FILE_ANALYSIS_TIMEOUT.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionFileAnalysisTimeout(
                Duration.ofMinutes(minutes)
        );
    }

    public int getAnalysisTimeoutInMinutes() {
        var fileAnalysisTimeout = TomlSettingsInUI.FILE_ANALYSIS_TIMEOUT.hasValueOnProjectLevel(this)
                ? projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsFileAnalysisTimeout()
                : userLevelSettingsAdapter.getMergedSpecificAndAllSectionsFileAnalysisTimeout();
        if (fileAnalysisTimeout == null) {
            fileAnalysisTimeout = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionFileAnalysisTimeout();
        }
        // toMinutes truncates, so a timeout of 90 seconds read from TOML yields 1 minute; the long
        // result is then narrowed to int.
        return (int)Objects.requireNonNull(fileAnalysisTimeout).toMinutes();
    }

    public void setSourceTreeRoot(@NotNull String value) {
        if (TomlSettingsInUI.SOURCE_TREE_ROOT.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionSourceTreeRoot(value);
    }

    @NotNull
    public String getSourceTreeRoot() {
        // Same three-step lookup as the other getters: project level if it has a value, else user
        // level, else the plugin defaults.
        String sourceTreeRoot = TomlSettingsInUI.SOURCE_TREE_ROOT.hasValueOnProjectLevel(this)
                ? projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsSourceTreeRoot()
                : userLevelSettingsAdapter.getMergedSpecificAndAllSectionsSourceTreeRoot();
        if (sourceTreeRoot == null) {
            sourceTreeRoot = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionSourceTreeRoot();
        }
        return Objects.requireNonNull(sourceTreeRoot);
    }

    public void setThreadCount(int value) {
        if (TomlSettingsInUI.THREAD_COUNT.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionAnalysisThreads(value);
    }

    public int getThreadCount() {
        Integer analysisThreads = TomlSettingsInUI.THREAD_COUNT.hasValueOnProjectLevel(this)
                ? projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsAnalysisThreads()
                : userLevelSettingsAdapter.getMergedSpecificAndAllSectionsAnalysisThreads();
        if (analysisThreads == null) {
            analysisThreads = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionAnalysisThreads();
        }
        // If none of the three sources has a thread count, requireNonNull throws
        // NullPointerException here.
        return Objects.requireNonNull(analysisThreads);
    }

    public void setUseProjectDirAsSourceTreeRoot(boolean value) {
        if (TomlSettingsInUI.USE_PROJ_DIR_AS_SOURCE_TREE_ROOT.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionUseProjectDirAsSourceTreeRoot(value);
    }

    public boolean getUseProjectDirAsSourceTreeRoot() {
        Boolean useProjectDirAsSourceTreeRoot = TomlSettingsInUI.USE_PROJ_DIR_AS_SOURCE_TREE_ROOT.hasValueOnProjectLevel(this)
                ? projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsUseProjectDirAsSourceTreeRoot()
                : userLevelSettingsAdapter.getMergedSpecificAndAllSectionsUseProjectDirAsSourceTreeRoot();
        if (useProjectDirAsSourceTreeRoot == null) {
            useProjectDirAsSourceTreeRoot = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionUseProjectDirAsSourceTreeRoot();
        }
        // The Boolean is unboxed only after the null check, so a value missing everywhere fails
        // with requireNonNull rather than later.
        return Objects.requireNonNull(useProjectDirAsSourceTreeRoot);
    }

    public void setKeepIntermediateFiles(boolean value) {
        if (TomlSettingsInUI.KEEP_INTERMEDIATE_FILES.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionKeepInterMediateFiles(value);
    }

    public boolean getKeepIntermediateFiles() {
        Boolean keepIntermediateFiles = TomlSettingsInUI.KEEP_INTERMEDIATE_FILES.hasValueOnProjectLevel(this)
                ? projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsKeepInterMediateFiles()
                : userLevelSettingsAdapter.getMergedSpecificAndAllSectionsKeepInterMediateFiles();
        if (keepIntermediateFiles == null) {
            keepIntermediateFiles = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionKeepInterMediateFiles();
        }
        return Objects.requireNonNull(keepIntermediateFiles);
    }

    /**
     * An empty id is reported as disabled without consulting any controls.
     */
    public boolean isWarningEnabled(@NotNull String ruleId) {
        if (ruleId.isEmpty()) {
            return false;
        }
        // FAILS-group ids are looked up in the merged fails list; every other id in the merged
        // rules list.
        var ruleIdIncludedInFailsGroup = WarningCategorizer.byName(ruleId).getKey() == WarningGroup.FAILS;
        var mergedValidControls = ruleIdIncludedInFailsGroup
                ? getMergedFailsNewArrayList()
                : getMergedRulesNewArrayList();
        // A default enabling control is put at index 0, ALL for fails and GA for rules, so any
        // matching control from the settings comes later and wins over it; the default decides
        // only when nothing else matches at any fallback level and it accepts that level's id.
        var mergedValidControlsWithAllEnabledOrGaEnabledOnFirstIndex = Stream.concat(
                Stream.of(
                        ruleIdIncludedInFailsGroup
                            ? AllRulesGroupRuleControls.ENABLED
                            : GaGroupRuleControls.ENABLED
                ),
                mergedValidControls.stream().map(TomlArrayElementInfo::value)
        ).toList();
        // An empty result, such as an id of UNKNOWN category that no control names, counts as
        // disabled.
        return getLastValidRuleControl(
                mergedValidControlsWithAllEnabledOrGaEnabledOnFirstIndex,
                new RuleInfo(ruleId)
        )
                .map(validRuleControl -> !validRuleControl.isDisabled())
                .orElse(false);
    }

    /**
     * Walks the RuleInfo chain: the rule id, then its group id, then ALL. At the first level where
     * some control's includeId accepts the id, the last such control is returned. Example:
     * controls [GA enabled, X disabled, X enabled] give the third for id X. If no level matches,
     * or the list is empty, the result is empty.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    private static Optional<? extends ValidRuleControl> getLastValidRuleControl(
            @NotNull List<? extends ValidRuleControl> validRuleControls, @Nullable RuleInfo ruleInfo
    ) {
        if (validRuleControls.isEmpty() || ruleInfo == null) {
            return Optional.empty();
        }
        var currentId = ruleInfo.id;
        if (currentId.isEmpty()) {
            return Optional.empty();
        }
        var ruleControlElementsWithRuleId = validRuleControls
                .stream()
                .filter(rc -> rc.includeId(currentId))
                .toList();
        // No control names this level, so the search retries one level up; a null nextLevelId ends
        // the recursion through the check at the top.
        if (ruleControlElementsWithRuleId.isEmpty()) {
            return getLastValidRuleControl(validRuleControls, ruleInfo.nextLevelId);
        }
        return Optional.of(ruleControlElementsWithRuleId.get(ruleControlElementsWithRuleId.size() - 1));
    }

    /**
     * Disables a warning by appending a disabling control to the merged list and writing it to the
     * user level; invalid codes and a disabled FAILS or RULES element make the call a no-op.
     */
    public void addDisabledWarning(@NotNull String warningErrorCode) {
        if (!RuleControlsParser.isValidAnalyzerWarningErrorCode(warningErrorCode)) {
            return;
        }
        var ruleIdIncludedInFailsGroup = WarningCategorizer.byName(warningErrorCode).getKey() == WarningGroup.FAILS;
        if (ruleIdIncludedInFailsGroup && TomlSettingsInUI.FAILS.disabled(this)) {
            return;
        }
        if (!ruleIdIncludedInFailsGroup && TomlSettingsInUI.RULES.disabled(this)) {
            return;
        }
        List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> validRuleControlsToTomlSection
                = ruleIdIncludedInFailsGroup
                    ? getMergedFailsNewArrayList()
                    : getMergedRulesNewArrayList();
        var validRuleControls = validRuleControlsToTomlSection
                .stream()
                .map(TomlArrayElementInfo::value)
                .toList();
        List<Map.Entry<Integer, ? extends ValidRuleControl>> indexToRuleControl
                = getIndexToRuleControlIncludedRuleId(warningErrorCode, validRuleControls);
        // No control mentions the code yet, so a disabling single control is appended at the end.
        if (indexToRuleControl.isEmpty()) {
            addSingleRuleControl(
                    warningErrorCode,
                    true,
                    new ArrayList<>(validRuleControlsToTomlSection),
                    null
            );
        } else {
            var indexToRuleControlLast = indexToRuleControl.get(indexToRuleControl.size() - 1);
            // If the last control that includes the code already disables it, nothing is written;
            // otherwise a disabling control is appended, replacing that last control when it is a
            // plain single-rule control.
            if (!indexToRuleControlLast.getValue().isDisabled()) {
                addSingleRuleControl(
                        warningErrorCode,
                        true,
                        new ArrayList<>(validRuleControlsToTomlSection),
                        indexToRuleControlLast
                );
            }
        }
    }

    /**
     * Pairs each control that includes the id with its position, in ascending order, so the last
     * pair is the one that currently decides the id. Callers pass the values of the same merged
     * list they later copy, so the positions stay valid for removal in addSingleRuleControl.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    private static List<Map.Entry<Integer, ? extends ValidRuleControl>> getIndexToRuleControlIncludedRuleId(
            @NotNull String ruleId, @NotNull List<? extends ValidRuleControl> validRuleControls
    ) {
        return new ArrayList<>(
                IntStream.iterate(0, i -> i < validRuleControls.size(), i -> i + 1)
                        .filter(i -> validRuleControls.get(i).includeId(ruleId))
                        .mapToObj(i -> Map.entry(i, validRuleControls.get(i)))
                        .toList()
        );
    }

    // Each rule id falls back to its group, and every group falls back to ALL.
    private record RuleInfo(
            @NotNull String id,
            @Nullable RuleInfo nextLevelId
    ) {
        /**
         * Links a concrete rule id to the shared group entry, giving the chain id, group, ALL; ids
         * of category FAILS skip straight to ALL, and UNKNOWN ids get no next level at all.
         */
        private RuleInfo(@NotNull String id) {
            this(id, infoFor(id));
        }

        private static RuleInfo infoFor(@NotNull String id) {
            return switch (WarningCategorizer.byName(id).getLeft()) {
                case GA -> GA_RULE_INFO;
                case OPTIMIZATION -> OP_RULE_INFO;
                case VIVA64 -> X64_RULE_INFO;
                case CUSTOMER_SPECIFIC -> CS_RULE_INFO;
                case MISRA -> MISRA_RULE_INFO;
                case AUTOSAR -> AUTOSAR_RULE_INFO;
                case OWASP -> OWASP_RULE_INFO;
                case FAILS -> ALL_RULE_INFO;
                case UNKNOWN -> null;
            };
        }

        /**
         * Root of every chain; its null next level stops the recursion in getLastValidRuleControl.
         */
        private static final RuleInfo ALL_RULE_INFO =
                new RuleInfo("ALL", null);
        private static final RuleInfo GA_RULE_INFO =
                new RuleInfo("GA", ALL_RULE_INFO);
        private static final RuleInfo OP_RULE_INFO =
                new RuleInfo("OP", ALL_RULE_INFO);
        private static final RuleInfo X64_RULE_INFO =
                new RuleInfo("64-bit", ALL_RULE_INFO);
        private static final RuleInfo CS_RULE_INFO =
                new RuleInfo("CS", ALL_RULE_INFO);
        private static final RuleInfo MISRA_RULE_INFO =
                new RuleInfo("MISRA", ALL_RULE_INFO);
        private static final RuleInfo AUTOSAR_RULE_INFO =
                new RuleInfo("AUTOSAR", ALL_RULE_INFO);
        private static final RuleInfo OWASP_RULE_INFO =
                new RuleInfo("OWASP", ALL_RULE_INFO);
    }

    /**
     * Enables a warning by appending an enabling control when the last control that includes the
     * code disables it. When no control mentions the code, an enabling control is appended as
     * well, so the enabled state becomes explicit instead of coming from a group or ALL control.
     */
    public void removeDisabledWarning(@NotNull String warningErrorCode) {
        if (!RuleControlsParser.isValidAnalyzerWarningErrorCode(warningErrorCode)) {
            return;
        }
        var ruleIdIncludedInFailsGroup = WarningCategorizer.byName(warningErrorCode).getKey() == WarningGroup.FAILS;
        if (ruleIdIncludedInFailsGroup && TomlSettingsInUI.FAILS.disabled(this)) {
            return;
        }
        if (!ruleIdIncludedInFailsGroup && TomlSettingsInUI.RULES.disabled(this)) {
            return;
        }
        List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> validRuleControlsToTomlSection
                = ruleIdIncludedInFailsGroup
                    ? getMergedFailsNewArrayList()
                    : getMergedRulesNewArrayList();
        var validRuleControls = validRuleControlsToTomlSection
                .stream()
                .map(TomlArrayElementInfo::value)
                .toList();
        List<Map.Entry<Integer, ? extends ValidRuleControl>> indexToElementPairs
                = getIndexToRuleControlIncludedRuleId(warningErrorCode, validRuleControls);
        if (indexToElementPairs.isEmpty()) {
            addSingleRuleControl(
                    warningErrorCode,
                    false,
                    new ArrayList<>(validRuleControlsToTomlSection),
                    null
            );
        } else {
            var indexToElementLast = indexToElementPairs.get(indexToElementPairs.size() - 1);
            if (indexToElementLast.getValue().isDisabled()) {
                addSingleRuleControl(
                        warningErrorCode,
                        false,
                        new ArrayList<>(validRuleControlsToTomlSection),
                        indexToElementLast
                );
            }
        }
    }

    /**
     * Appends a single control for the code, optionally replacing the control at the recorded
     * index, and stores the resulting list in the user level's specific section as either fails or
     * rules.
     */
    private void addSingleRuleControl(
            @NotNull String warningErrorCode,
            boolean disabled,
            @NotNull ArrayList<TomlArrayElementInfo<? extends ValidRuleControl>> modifiableValidRuleControls,
            @Nullable Map.Entry<Integer, ? extends ValidRuleControl> lastIndexToRuleControl
    ) {
        if (!RuleControlsParser.isValidAnalyzerWarningErrorCode(warningErrorCode)) {
            return;
        }
        // Only a plain single-rule control at the recorded index is replaced; range, group and ALL
        // controls also cover other ids, so they stay and the new control is appended after them.
        if (lastIndexToRuleControl != null
                && !(lastIndexToRuleControl.getValue() instanceof RangeRuleControl)
                && !(lastIndexToRuleControl.getValue() instanceof GroupRuleControl)
                && !(lastIndexToRuleControl.getValue() instanceof AllRulesGroupRuleControls)
                && lastIndexToRuleControl.getValue() instanceof SingleRuleControl) {
            // The int cast selects remove(int index) rather than remove(Object), which would
            // search for an Integer element instead.
            modifiableValidRuleControls.remove((int)lastIndexToRuleControl.getKey());
        }
        // The control is built by parsing its TOML text, so it passes through the same parser as
        // controls read from files and gets the SPECIFIC/USER tags.
        modifiableValidRuleControls.add(
                createWithSpecificSectionAndUserLevel((ValidRuleControl) RuleControlsParser.INSTANCE.parse(
                        BaseRuleControl.createRuleControlTomlString(warningErrorCode, disabled)
                ))
        );
        List<TomlArrayElementInfo<FailValidRuleControl>> onlyFails = modifiableValidRuleControls
                .stream()
                .filter(e -> e.value() instanceof FailValidRuleControl)
                .map(e -> new TomlArrayElementInfo<>(
                        e.tomlSection(),
                        e.tomlFileLevel(),
                        (FailValidRuleControl) e.value()
                ))
                .toList();
        // If every element is a fail control the list is stored as fails, otherwise as rules;
        // since one element was just appended, the list is never empty here.
        if (modifiableValidRuleControls.size() == onlyFails.size()) {
            userLevelSettingsAdapter.setSpecificSectionFails(onlyFails);
        } else {
            // The list written back is the full merged one, so entries that came from the defaults
            // or the project level are stored in the user level's specific section too, each
            // keeping its original section and level tags.
            userLevelSettingsAdapter.setSpecificSectionRules(
                    modifiableValidRuleControls
                            .stream()
                            .map(e -> new TomlArrayElementInfo<>(
                                    e.tomlSection(),
                                    e.tomlFileLevel(),
                                    e.value()
                            ))
                            .toList()
            );
        }
    }

    /**
     * Overwrites the user's specific-section rules with what the user-level merged getter returns.
     */
    public void setOnlyValidRules() {
        if (TomlSettingsInUI.RULES.disabled(this)) {
            return;
        }
        userLevelSettingsAdapter.setSpecificSectionRules(
                userLevelSettingsAdapter.getMergedSpecificAndAllSectionsRules()
        );
    }

    public void setOnlyValidFails() {
        if (TomlSettingsInUI.FAILS.disabled(this)) {
            return;
        }
        userLevelSettingsAdapter.setSpecificSectionFails(
                userLevelSettingsAdapter.getMergedSpecificAndAllSectionsFails()
        );
    }

    /**
     * True when the GA disabled control is present and no control related to GA comes after its
     * last occurrence; the OWASP getter below applies the same test.
     */
    public boolean getGaGroupIsDisabled() {
        return allGroupRulesControlsBeforeDisabledGroupControl(GaGroupRuleControls.DISABLED);
    }

    public boolean getOwaspGroupIsDisabled() {
        return allGroupRulesControlsBeforeDisabledGroupControl(OwaspGroupRuleControls.DISABLED);
    }

    public void setOwaspGroupDisabled(boolean disable) {
        setGroupDisabled(disable, OwaspGroupRuleControls.DISABLED);
    }

    public void setGaGroupDisabled(boolean disable) {
        setGroupDisabled(disable, GaGroupRuleControls.DISABLED);
    }

    /**
     * Disabling inserts the group's disabled control just after the last control related to the
     * group; enabling removes that control. The list is written only when its size changed.
     */
    private void setGroupDisabled(boolean disable, @NotNull DisabledGroupRuleControl disabledGroupRuleControl) {
        if (TomlSettingsInUI.RULES.disabled(this)) {
            return;
        }

        var modifiableValidRuleControls = getMergedRulesNewArrayList();
        var modifiableValidRuleControlsBeforeCount = modifiableValidRuleControls.size();
        var allGaRulesControlsBeforeDisabledGaGroupControl
                = allGroupRulesControlsBeforeDisabledGroupControl(disabledGroupRuleControl);
        var rulesGroupElementsIndexes = rulesGroupElementIndexes(disabledGroupRuleControl);
        // -1 when no control in the list touches the group and there is no ALL control.
        var lastGaGroupElementIndex
                = rulesGroupElementsIndexes.length == 0 ? -1 : rulesGroupElementsIndexes[rulesGroupElementsIndexes.length - 1];
        if (disable
                && !allGaRulesControlsBeforeDisabledGaGroupControl
        ) {
            // Example: for [single id of the group, single id of another group] the last related
            // index is 0, so the disabled control goes to index 1, after the related control and
            // before the other group's one; with no related control it is appended.
            if (lastGaGroupElementIndex < 0) {
                modifiableValidRuleControls.add(createWithSpecificSectionAndUserLevel(disabledGroupRuleControl));
            } else {
                modifiableValidRuleControls.add(
                        lastGaGroupElementIndex + 1,
                        createWithSpecificSectionAndUserLevel(disabledGroupRuleControl)
                );
            }
        } else if (!disable && allGaRulesControlsBeforeDisabledGaGroupControl) {
            // Only the last occurrence is removed; an earlier copy of the disabled control stays
            // in the list.
            var lastIndex = modifiableValidRuleControls.stream()
                    .map(TomlArrayElementInfo::value)
                    .toList().lastIndexOf(disabledGroupRuleControl);
            if (lastIndex >= 0) {
                modifiableValidRuleControls.remove(lastIndex);
            }
        }
        // Writing only on a real change keeps a no-op call from copying merged default or project
        // entries into the user level.
        if (modifiableValidRuleControlsBeforeCount != modifiableValidRuleControls.size()) {
            userLevelSettingsAdapter.setSpecificSectionRules(modifiableValidRuleControls);
        }
    }

    /**
     * Indexes of controls that affect the group: single ids whose category equals the group,
     * ranges with at least one such id, group controls with the same group id, and every ALL
     * control. Example: [single id of the group, single id of another group, ALL control] gives
     * [0, 2].
     */
    private int[] rulesGroupElementIndexes(@NotNull DisabledGroupRuleControl disabledGroupRuleControl) {
        List<TomlArrayElementInfo<? extends ValidRuleControl>> validRuleControls
                = getMergedRulesNewArrayList();
        return IntStream
                .range(0, validRuleControls.size())
                .filter(i -> {
                    var current = validRuleControls.get(i).value();
                    if (current instanceof SingleRuleControl singleRuleControl) {
                        return WarningCategorizer.byName(singleRuleControl.ruleId).getKey()
                                == disabledGroupRuleControl.getGroup();
                    } else if (current instanceof RangeRuleControl rangeRuleControl) {
                        return rangeRuleControl.ruleIdsRange
                                .stream()
                                .anyMatch(
                                        id -> WarningCategorizer.byName(id).getKey()
                                                == disabledGroupRuleControl.getGroup()
                                );
                    } else return (
                            current instanceof GroupRuleControl groupRuleControl
                                    && groupRuleControl.getGroupId().equals(disabledGroupRuleControl.getGroupId())
                            )
                            || current instanceof AllRulesGroupRuleControls;
                })
                .toArray();
    }

    /**
     * Uses the same merged list as rulesGroupElementIndexes, so both refer to the same positions.
     * Example: [A, DISABLED, B] with A and B in the group gives last index 1 while index 2 is
     * related, so the group counts as enabled.
     */
    private boolean allGroupRulesControlsBeforeDisabledGroupControl(
            @NotNull DisabledGroupRuleControl disabledGroupRuleControl
    ) {
        var lastGroupDisabledRuleControlIndex = getMergedValidRuleControls()
                .stream()
                .map(TomlArrayElementInfo::value)
                .toList()
                .lastIndexOf(disabledGroupRuleControl);
        if (lastGroupDisabledRuleControlIndex < 0) {
            return false;
        }
        return Arrays.stream(rulesGroupElementIndexes(disabledGroupRuleControl))
                .allMatch(i -> i <= lastGroupDisabledRuleControlIndex);
    }

    /**
     * Replaces the user-level specific-section paths with the given list unless ANALYSIS_PATHS
     * reports disabled.
     */
    public void setAnalysisPaths(@NotNull List<TomlArrayElementInfo<? extends ValidAnalysisPath>> analysisPaths) {
        if (TomlSettingsInUI.ANALYSIS_PATHS.disabled(this)) {
            return;
        }

        userLevelSettingsAdapter.setSpecificSectionAnalysisPaths(analysisPaths);
    }

    /**
     * Builds an exclude entry by parsing its TOML text, appends it to the merged path list and
     * writes that whole list to the user level, so entries merged in from the project level are
     * copied there as well.
     */
    public void addExcludePathMask(@NotNull String pathMask) {
        if (TomlSettingsInUI.ANALYSIS_PATHS.disabled(this)) {
            return;
        }

        var modifiedListWithOnlyValidPaths = getMergedAnalysisPathsNewArrayList();
        ExcludePath validAnalysisPath = Optional
                .of(AnalysisPathsParser.INSTANCE.parse(
                        ValidAnalysisPath.createTomlString(AnalysisPathType.EXCLUDE, pathMask)
                ))
                .map(ExcludePath.class::cast)
                .get();
        modifiedListWithOnlyValidPaths.add(createWithSpecificSectionAndUserLevel(validAnalysisPath));
        userLevelSettingsAdapter.setSpecificSectionAnalysisPaths(modifiedListWithOnlyValidPaths);
    }

    /**
     * Returns the project list alone when the project level has rules and shouldOverride is true;
     * user then project entries when shouldOverride is false; otherwise the user list.
     */
    @NotNull
    private List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> getMergedValidRuleControls() {
        List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> rulesControlsUserLevel
                = userLevelSettingsAdapter.getMergedSpecificAndAllSectionsRules();
        // An empty user-level list is replaced by the plugin's default rules before any project
        // merge.
        if (rulesControlsUserLevel.isEmpty()) {
            rulesControlsUserLevel
                    = USER_LEVEL_SETTINGS_DEFAULT_VALUES_KNOWN_FOR_PLUGIN.getSpecificSectionRules();
        }
        List<? extends TomlArrayElementInfo<? extends ValidRuleControl>> rulesControls;
        if (TomlSettingsInUI.RULES.hasValueOnProjectLevel(this)) {
            var overrideByList = projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsRules();
            // When shouldOverride is false the project entries come after the user entries, so
            // they win in last-match lookups; when true the project list replaces the user list.
            var shouldOverrideByUserLevelSettings = overrideByList.shouldOverride();
            var rulesControlsProjectLevel = overrideByList.list();
            if (!shouldOverrideByUserLevelSettings) {
                List<TomlArrayElementInfo<? extends ValidRuleControl>> result = new ArrayList<>();
                result.addAll(rulesControlsUserLevel);
                result.addAll(rulesControlsProjectLevel);
                return result;
            }
            rulesControls = rulesControlsProjectLevel;
        } else {
            rulesControls = rulesControlsUserLevel;
        }
        return rulesControls;
    }

    /**
     * Same merge as for rule controls, except that an empty user-level list is not replaced by
     * defaults.
     */
    @NotNull
    private List<? extends TomlArrayElementInfo<? extends FailValidRuleControl>> getMergedValidFailsControls() {
        var failsControlsUserLevel = userLevelSettingsAdapter.getMergedSpecificAndAllSectionsFails();
        List<? extends TomlArrayElementInfo<? extends FailValidRuleControl>> failsControls;
        if (TomlSettingsInUI.FAILS.hasValueOnProjectLevel(this)) {
            var overrideByList = projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsFails();
            var shouldOverrideByUserLevelSettings = overrideByList.shouldOverride();
            var failsControlsProjectLevel = overrideByList.list();
            if (!shouldOverrideByUserLevelSettings) {
                List<TomlArrayElementInfo<? extends FailValidRuleControl>> result = new ArrayList<>();
                result.addAll(failsControlsUserLevel);
                result.addAll(failsControlsProjectLevel);
                return result;
            }
            failsControls = failsControlsProjectLevel;
        } else {
            failsControls = failsControlsUserLevel;
        }
        return failsControls;
    }

    /**
     * Returns a fresh mutable copy, so callers can insert and remove elements without touching the
     * lists the adapters returned.
     */
    @NotNull
    public List<TomlArrayElementInfo<? extends ValidRuleControl>> getMergedRulesNewArrayList() {
        return new ArrayList<>(getMergedValidRuleControls());
    }

    @NotNull
    public List<TomlArrayElementInfo<? extends FailValidRuleControl>> getMergedFailsNewArrayList() {
        return new ArrayList<>(getMergedValidFailsControls());
    }

    @NotNull
    public List<TomlArrayElementInfo<? extends ValidAnalysisPath>> getMergedAnalysisPathsNewArrayList() {
        return new ArrayList<>(getMergedValidAnalysisPaths());
    }

    @NotNull
    private List<? extends TomlArrayElementInfo<? extends ValidAnalysisPath>> getMergedValidAnalysisPaths() {
        var analysisPathsUserLevel = userLevelSettingsAdapter.getMergedSpecificAndAllSectionsAnalysisPaths();
        List<? extends TomlArrayElementInfo<? extends ValidAnalysisPath>> analysisPaths;
        if (TomlSettingsInUI.ANALYSIS_PATHS.hasValueOnProjectLevel(this)) {
            var overrideByList = projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsAnalysisPaths();
            var shouldOverrideByUserLevelSettings = overrideByList.shouldOverride();
            var analysisPathsProjectLevel = overrideByList.list();
            if (!shouldOverrideByUserLevelSettings) {
                List<TomlArrayElementInfo<? extends ValidAnalysisPath>> result = new ArrayList<>();
                result.addAll(analysisPathsUserLevel);
                result.addAll(analysisPathsProjectLevel);
                return result;
            }
            analysisPaths = analysisPathsProjectLevel;
        } else {
            analysisPaths = analysisPathsUserLevel;
        }
        return analysisPaths;
    }

    /**
     * Read from the project level only; the user level is not consulted.
     */
    @NotNull
    public List<? extends Path> getSuppressFiles() {
        return projectLevelSettingsAdapter.getMergedSpecificAndAllSectionsSuppressFiles();
    }

    @NotNull
    public Path getWorkingDirectoryFromProjectTomlFile(@NotNull PelsaTecPluginWithTomlImpl<?> plugin) {
        return projectLevelSettingsAdapter.getAbsoluteNormalizedWorkingDirectory(plugin);
    }

    /**
     * Shared by all instances; turns each normalized path candidate into a filter.
     */
    @NotNull
    private static final PathFilterInterpreter pathFilterInterpreter =
            new PathFilterInterpreter();

    /**
     * Resolves each merged analysis path against the project's working directory and combines the
     * interpreted filters. An empty path list yields ALL_MATCH.
     */
    @NotNull
    public RecursiveFilterAdapter getAnalysisPathsFilter(@NotNull PelsaTecPluginWithTomlImpl<?> plugin) {
        Path absoluteWorkingDirectory;
        try {
            absoluteWorkingDirectory = getWorkingDirectoryFromProjectTomlFile(plugin);
        } catch (InvalidPathException invalidPathException) {
            // An unusable working directory is reported through the plugin, and filtering is
            // disabled by matching everything.
            plugin.addPluginFailToTable(invalidPathException);
            return RecursiveFilterAdapter.ALL_MATCH;
        }
        var pathFilters = getMergedValidAnalysisPaths()
                .stream()
                .map(e -> e.value().getAbsoluteNormalizedPathCandidate(absoluteWorkingDirectory))
                .map(pathFilterInterpreter::interpret)
                .collect(Collectors.toList());
        if (pathFilters.isEmpty()) {
            return RecursiveFilterAdapter.ALL_MATCH;
        }
        // Reversed so the adapter receives the last TOML entry first.
        Collections.reverse(pathFilters);
        return new RecursiveFilterAdapter(pathFilters);
    }
}
