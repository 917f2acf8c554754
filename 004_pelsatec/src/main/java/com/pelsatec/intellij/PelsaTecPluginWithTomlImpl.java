/*
 * Keeps a code-analysis plugin's settings in two TOML files with the same name: a user-level file
 * in a per-user configuration directory and a project-level file in the project directory.
 * Settings load lazily on the first getConfig or getWarningConfiguration call. A missing or empty
 * user file is first written from a template with its placeholders filled in, and malformed TOML
 * leads to a reset-or-reload dialog. A file-system listener registered in the constructor sets
 * volatile flags when either file changes outside the plugin. Starting an analysis and suppressing
 * warnings check those flags and reload the project-level settings, or ask which user-level
 * settings to keep. Saving writes the user-level table and then the license file.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.LicenseFileInfo;
import com.pelsatec.Utils;
import com.pelsatec.WarningCategorizer;
import com.pelsatec.WarningGroup;
import com.pelsatec.intellij.actions.gridpopup.ExcludeFromAnalysisAction;
import com.pelsatec.intellij.toml.BaseLevelSettingsAdapter;
import com.pelsatec.intellij.toml.ProjectLevelSettingsAdapter;
import com.pelsatec.intellij.toml.UserLevelSettingsAdapter;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.PelsaTecWarningsForm;
import com.pelsatec.intellij.ui.PelsaTecWarningsFormFactory;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.page.AbstractPluginPage;
import com.pelsatec.intellij.ui.page.AnalysisPathsPluginPage;
import com.pelsatec.intellij.ui.page.TomlRegistrationPluginPage;
import com.pelsatec.intellij.ui.page.TomlSettingsPluginPage;
import com.pelsatec.intellij.ui.page.TomlWarningsPluginPage;
import com.pelsatec.intellij.ui.util.InvalidTomlToJavaSettingsNotifier;
import com.pelsatec.toml.TomlSettingsSerializer;
import com.pelsatec.toml.TomlTemplateReader;
import com.pelsatec.toml.format.pathfilters.PathFilterInterpreter;
import com.pelsatec.toml.format.projectlevel.ProjectLevelSettingsObject;
import com.pelsatec.toml.format.userlevel.UserLevelSettingsObject;
import com.pelsatec.util.license.LicenseWriter;
import com.pelsatec.warnings.SuppressBase;
import com.pelsatec.warnings.Warning;

import io.github.wasabithumb.jtoml.except.TomlException;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * The warnings-configuration type parameter is bound to PluginSettingsWithToml, so every settings
 * object this class loads, saves or hands to UI pages is the TOML-backed kind.
 */
public abstract class PelsaTecPluginWithTomlImpl<
        W extends
                PluginWithTomlWarningsConfiguration<PluginSettingsWithToml>
        >
        extends PelsaTecPlugin<W, PluginSettingsWithToml> {
    /**
     * The user-level file and the project-level file both use this one name; only their
     * directories differ.
     */
    @NotNull
    public static final String TOML_SETTINGS_FILE_NAME_WITH_EXTENSION = "pvs-settings.toml";
    /**
     * Устанавливается в {@code true}, если файл настроек пользовательского уровня был изменён или удалён вне плагина,
     * чтобы предложить пользователю перезагрузить настройки из этого файла.
     * <p/>
     * Сами себя не обрабатываем — в: {@link #loadPvsPluginSettings()} и после сохранения настроек устанавливаем в false.
     */
    private volatile boolean userLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = false;

    /**
     * The watcher sets this to true on any matching event, with no timestamp comparison, and
     * tryLoadProjectLevelTomlSettingsFileToSettings clears it. So project-level changes are
     * reloaded silently, with no dialog.
     */
    private volatile boolean projectLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = false;

    /**
     * Written on the file-listener thread and read and cleared on the UI side, hence volatile.
     * Only the latest exception is kept, so an earlier one is overwritten if two occur before the
     * next check.
     */
    private volatile Exception tomlSettingsFilesWatcherLastException = null;

    /**
     * Allows the invalid-TOML message box once per analysis start or settings-panel opening. Both
     * entry points set it back to true, and loadFromTomlFile sets it to false when it shows the
     * box. The reset-or-reload dialog is not gated by it.
     */
    private boolean showYesNoDialogFileContainsInvalidTomlOpenFileWithErrors = true;

    /**
     * Result of the dialog shown when the user-level settings file was modified outside the plugin.
     */
    private enum DialogResult {
        /**
         * toEnumElement maps the dialog's integer result by ordinal, so the constants must stay in
         * Yes, No, Cancel order, matching the 0, 1 and 2 codes of the platform's yes/no/cancel
         * dialog.
         */
        FROM_FILE,
        FROM_PLUGIN_MEMORY,
        CANCEL_ANALYSIS;

        private static DialogResult toEnumElement(int ordinal) {
            // A result outside 0..2 would throw ArrayIndexOutOfBoundsException here.
            return DialogResult.values()[ordinal];
        }
    }

    /**
     * Single display of the exception that occurred in a separate service thread when tracking changes in the settings files (once).
     */
    private void trySingleTimeShowTomlFilesWatcherExceptionMessage() {
        // Clearing the field after showing it means each stored exception produces at most one
        // dialog.
        if (tomlSettingsFilesWatcherLastException != null) {
            MessageWindow.showIDEWarningDialog("An exception occurred while monitoring changes to the TOML settings files:<br/>"
                    + tomlSettingsFilesWatcherLastException.getClass().getName() + ":<br/>"
                    + tomlSettingsFilesWatcherLastException.getMessage());
            tomlSettingsFilesWatcherLastException = null;
        }
    }
    /**
     * Returning false stops the analysis from being created. The superclass check runs only when
     * the user-level file was not changed externally, because the dialog branch returns on its
     * own.
     */
    @Override
    public boolean beforeAnalysisTaskCreatedAction() {
        trySingleTimeShowTomlFilesWatcherExceptionMessage();
        showYesNoDialogFileContainsInvalidTomlOpenFileWithErrors = true;

        // Forces the first lazy load before the flags are read. That load clears both flags, so
        // right after startup no reload dialog appears.
        firstLoadPluginSettingsFromFiles();

        if (projectLevelFileSettingsHaveBeenChangedOutsideOfThePlugin) {
            // The project-level file is re-read without asking and replaces only the project-level
            // part of the current settings.
            getConfig().setSettingsProjectLevel(tryLoadProjectLevelTomlSettingsFileToSettings());
        }
        if (userLevelFileSettingsHaveBeenChangedOutsideOfThePlugin) {
            DialogResult dialogResult = DialogResult.toEnumElement(Messages.showYesNoCancelDialog(
                    UIBundle.message("toml_settings_file_changed_before_start_analysis"),
                    EXTENSION_ID,
                    UIBundle.message("toml_settings_file_changed_before_start_analysis_button_load_settings"),
                    UIBundle.message("toml_settings_file_changed_before_start_analysis_button_use_current_settings"),
                    UIBundle.message("toml_settings_file_changed_before_start_analysis_button_cancel_analysis"),
                    Messages.getQuestionIcon()
            ));
            boolean continueAnalysis;
            //noinspection EnhancedSwitchMigration
            switch (dialogResult) {
                case FROM_FILE: // Yes
                    // Discards the in-memory user settings in favour of the file contents.
                    loadPluginSettingsFromFiles();
                    continueAnalysis = true;
                    break;
                case FROM_PLUGIN_MEMORY: // No
                    // Saving writes the in-memory settings over the changed file and clears the
                    // flag, so the next analysis start will not ask again.
                    savePvsPluginSettings();
                    continueAnalysis = true;
                    break;
                case CANCEL_ANALYSIS: // Cancel
                    // При следующей попытке будет показано то же самое
                    userLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = true;
                    // The analysis is cancelled and the flag stays set.
                    continueAnalysis = false;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            return continueAnalysis;
        }
        // Reached only when the user-level file has not changed externally.
        return super.beforeAnalysisTaskCreatedAction();
    }

    @Override
    public void beforePluginSettingsPanelOpened() {
        trySingleTimeShowTomlFilesWatcherExceptionMessage();
        showYesNoDialogFileContainsInvalidTomlOpenFileWithErrors = true;
        // Each opening of the settings panel re-reads both files, so the panel shows what is on
        // disk rather than unsaved memory.
        loadPluginSettingsFromFiles();
    }

    @Override
    public void suppressAllWarnings() {
        // While the best-warnings filter is selected, the model holds only a filtered subset, so
        // the backup list is used to suppress every warning. Without an open warnings form there
        // is nothing to suppress.
        synchronizedByModelSuppressWarnings(() -> {
            final PelsaTecWarningsForm form = PelsaTecWarningsFormFactory.getPelsaTecWarningsForm(getProject());
            if (form == null) {
                return Collections.emptyList();
            }
            PelsaTecWarningsForm.BestWarningsButton bestWarningsButton = form.bestWarningsButton;
            return bestWarningsButton.isSelected()
                    ? bestWarningsButton.warningsModelBackup
                    : getModel().getWarnings();
        }, true);
    }

    @Override
    public void suppressWarnings(@NotNull List<Warning> selectedWarnings) {
        synchronizedByModelSuppressWarnings(() -> selectedWarnings, false);
    }

    /**
     * The supplier runs while holding the model's monitor, so the list is read consistently with
     * other code that locks the model. The lock is released before any dialog or task. An empty
     * list returns early, so nothing is reloaded or queued and no watcher message appears.
     */
    private void synchronizedByModelSuppressWarnings(
            @NotNull Supplier<List<Warning>> selectedWarningsProvider,
            boolean isSuppressAll
    ) {
        final List<Warning> warningsFopSuppression;
        synchronized (getModel()) {
            warningsFopSuppression = selectedWarningsProvider.get();
        }
        if (warningsFopSuppression.isEmpty()) {
            return;
        }
        trySingleTimeShowTomlFilesWatcherExceptionMessage();
        // Suppression depends on the project-level settings, so an externally edited project file
        // is reloaded before the task is built.
        if (projectLevelFileSettingsHaveBeenChangedOutsideOfThePlugin) {
            getConfig().setSettingsProjectLevel(tryLoadProjectLevelTomlSettingsFileToSettings());
        }
        // The suppression runs as a queued background task, so this method returns before any
        // warning is actually suppressed.
        new SuppressTaskImpl(getProject(), warningsFopSuppression, isSuppressAll).queue();
    }

    /**
     * Static, so it is shared by every project's plugin instance. It stays empty until the
     * initialization step below fills it, and loadPvsPluginSettings writes this text when it
     * creates a missing user-level file.
     */
    @NotNull
    private static String tomlTemplateContentWithVariablesSubstitution = "";


    /**
     * Default values from the settings template, limited to the keys of the plugin and analyzer sections.
     */
    @NotNull
    public static TomlTable userLevelSettingsDefaultValuesKnownForPlugin = TomlTable.create();

    /**
     * We substitute these values into the default .toml-file resource, and any .toml-files
     * created from it will also have them.
     */
    @NotNull
    private static final Map<String, String> TOML_SETTINGS_RESOURCE_PLACEHOLDERS = Map.of(
            "DEFAULT_ANALYSIS_THREADS", Integer.toString(Utils.getRecommendedThreadsCount()),
            "DEFAULT_LICENSE_PATH", PelsaTecPluginWithTomlImpl.getLicenseFileStandardPath().replace("\\", "/")
    );

    /**
     * Set to true before loading starts, so a getConfig call made during loading skips straight to
     * the superclass getter instead of starting a second, recursive load.
     */
    private volatile boolean tomlSettingsLazyLoadingCompleted = false;

    @Override
    @NotNull
    protected List<Consumer<Project>> getPluginInitializationSteps() {
        // The steps run in list order. The TOML template step comes after full-version
        // initialization and before the UI buttons are updated and the message bus is subscribed.
        return Arrays.<Consumer<Project>>asList(
                setProjectStep,
                createWarningsModelStep,
                tryInitPluginFullVersionStep,
                project -> {
                    // Prepares the settings template with substituted placeholders
                    // and remembers its values for the keys known to the plugin
                    createDirectoriesIfNotExists(this, getPluginTomlSettingsStandardDir());
                    // Template read failures are reported to the plugin's fail table through the
                    // callback rather than thrown.
                    String tomlTemplateContent = TomlTemplateReader.getInstance()
                            .readAsString(this::addPluginFailToTable);
                    // Each ${NAME} token is replaced literally. For example, with a recommended
                    // count of 8 threads, ${DEFAULT_ANALYSIS_THREADS} becomes 8. The license path
                    // has backslashes turned into forward slashes, so a\b becomes a/b. This keeps
                    // the path from being read as escape sequences inside a TOML basic string.
                    for (Map.Entry<String, String> entry : TOML_SETTINGS_RESOURCE_PLACEHOLDERS.entrySet()) {
                        tomlTemplateContent = tomlTemplateContent.replace(
                                "${" + entry.getKey() + "}",
                                entry.getValue()
                        );
                    }
                    // The lambda below needs an effectively final copy of the substituted text.
                    final String tomlTemplateContentWithVariablesSubstitutionFinal = tomlTemplateContent;
                    tomlTemplateContentWithVariablesSubstitution = tomlTemplateContentWithVariablesSubstitutionFinal;
                    try {
                        // If parsing the template fails, the catch reports it and the previous
                        // table (empty at first) stays as the known defaults.
                        final TomlTable tableFromTomlTemplate = TomlSettingsSerializer.getInstance().deserializeFrom(
                                () -> new StringReader(tomlTemplateContentWithVariablesSubstitutionFinal)
                        );
                        final TomlTable keysOnlyKnownForPlugin = TomlTable.create();
                        // Keeps only entries whose key string starts with the plugin-section or
                        // analyzer-section prefix, so other tools' sections in the template do not
                        // enter the defaults.
                        tableFromTomlTemplate.toMap().entrySet().stream()
                                .filter(pair -> pair.getKey().toString()
                                        .startsWith(BaseLevelSettingsAdapter.PLUGINS_PLUGIN_KEY.toString())
                                        || pair.getKey().toString()
                                        .startsWith(BaseLevelSettingsAdapter.ANALYZERS_ANALYZER_KEY.toString()))
                                .forEach(pair -> keysOnlyKnownForPlugin.put(pair.getKey(), pair.getValue()));
                        userLevelSettingsDefaultValuesKnownForPlugin = keysOnlyKnownForPlugin;
                    } catch (Exception e) {
                        addPluginFailToTable(e);
                    }
                },
                updateUILevelAndGroupButtonsStep,
                setPluginInPvsIntellijPluginsUtils,
                subscribeToProjectMessageBusStep
        );
    }

    /**
     * Loads the settings files once, on first use.
     */
    private void firstLoadPluginSettingsFromFiles() {
        // This check and the set that follows are not atomic.
        if (!tomlSettingsLazyLoadingCompleted) {
            tomlSettingsLazyLoadingCompleted = true;
            loadPluginSettingsFromFiles();
        }
    }

    /**
     * If the plugin configuration has not yet been loaded, first loads it from the files, then returns the requested field.
     */
    @NotNull
    private <F> F lazyLoadPluginSettingsFromFiles(@NotNull Supplier<F> fieldForLazyLoad) {
        firstLoadPluginSettingsFromFiles();
        return fieldForLazyLoad.get();
    }

    @Override
    @NotNull
    public PluginSettingsWithToml getConfig() {
        // Every settings read goes through here, so the first caller, whichever it is, triggers
        // loading from the files.
        return lazyLoadPluginSettingsFromFiles(super::getConfig);
    }

    @Override
    @NotNull
    public W getWarningConfiguration() {
        return lazyLoadPluginSettingsFromFiles(super::getWarningConfiguration);
    }

    /**
     * Loads the user-level settings (creating the file from the template if it is missing),
     * the license and the project-level settings.
     */
    @Override
    @NotNull
    protected PluginSettingsWithToml loadPvsPluginSettings() {
        // The supplier writes the template to the file and returns null. In loadFromTomlFile, null
        // means read the file again, so the adapter comes from the newly written file rather than
        // from an in-memory default.
        final Path pluginSettingsStandardPath = Path.of(getTomlSettingsUserLevelPath());
        final UserLevelSettingsAdapter userLevelSettingsAdapter = loadFromTomlFile(
                UserLevelSettingsAdapter.class,
                pluginSettingsStandardPath,
                () -> {
                    // If the file is missing, fill it with the default values from the template;
                    // returning null makes the settings load again from the written file
                    try {
                        createDirectoriesIfNotExists(this, getPluginTomlSettingsStandardDir());
                        // CREATE with TRUNCATE_EXISTING also overwrites a file that exists but has
                        // size 0, which loadFromTomlFile treats the same as a missing one.
                        Files.writeString(
                                pluginSettingsStandardPath,
                                tomlTemplateContentWithVariablesSubstitution,
                                StandardCharsets.UTF_8,
                                StandardOpenOption.CREATE,
                                StandardOpenOption.TRUNCATE_EXISTING
                        );
                    } catch (Exception e) {
                        addPluginFailToTable(e, String.format(
                                "Failed to create TOML user level settings file from resources at '%s'",
                                pluginSettingsStandardPath
                        ));
                    }
                    return null;
                },
                LocalDateTime.now()
        );
        // Reports values that parsed as TOML but are invalid, or combinations of settings that
        // conflict.
        new InvalidTomlToJavaSettingsNotifier<UserLevelSettingsObject, UserLevelSettingsAdapter>(this)
                .notifyIfNecessaryAboutIncorrectTomlValuesOrIncorrectSettingsCombinations(userLevelSettingsAdapter);

        final PluginSettingsWithToml pluginSettingsWithToml = new PluginSettingsWithToml(userLevelSettingsAdapter);
        // Runs after the user-level settings exist, so the license file is consulted only when
        // those settings leave both name and key empty.
        tryLoadLicenseFileToSettings(pluginSettingsWithToml);

        // Loads the project-level file last, which also clears its change flag.
        pluginSettingsWithToml.setSettingsProjectLevel(tryLoadProjectLevelTomlSettingsFileToSettings());
        // Settings now match the file, so any earlier external-change notice is obsolete.
        this.userLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = false;

        return pluginSettingsWithToml;
    }

    @NotNull
    protected static String getMessageForMessageDialog(@NotNull Exception e) {
        final String exceptionMessage = e.getMessage();
        if (exceptionMessage != null) {
            return exceptionMessage;
        }
        final Throwable causeException = e.getCause();
        if (causeException == null) {
            return "";
        }
        return causeException.getMessage();
    }

    /**
     * Errors are reported to the plugin's fail table, naming the settings file inside the
     * directory, and are not thrown, so callers go on and later file operations report their own
     * errors.
     */
    private static void createDirectoriesIfNotExists(
            @NotNull PelsaTecPluginWithTomlImpl<?> pvsPlugin,
            @NotNull Path directories
    ) {
        try {
            if (Files.notExists(directories)) {
                Files.createDirectories(directories);
            }
        } catch (IOException e) {
            pvsPlugin.addPluginFailToTable(e, String.format(
                    "Failed to create directory for TOML settings file '%s'",
                    directories.resolve(TOML_SETTINGS_FILE_NAME_WITH_EXTENSION)
            ));
        }
    }

    /**
     * Reads the user name and the license key from the standard license file
     * if both of them are empty in the settings.
     */
    private void tryLoadLicenseFileToSettings(@NotNull PluginSettingsWithToml settings) {
        try {
            // Applies only when both fields are empty. If either one is set, the license file is
            // ignored entirely.
            if (settings.getUserName().isEmpty() && settings.getLicenseKey().isEmpty()) {
                final LicenseFileInfo licenseFileInfo = LicenseFileInfo.readFromStandardPath();
                settings.setUserName(licenseFileInfo.getUserName());
                settings.setLicenseKey(licenseFileInfo.getLicenseKey());
            }
        } catch (FileNotFoundException exception) {
            // No license file: the settings stay as they are.
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            // The dialog is deferred to the UI thread because this can run during lazy loading on
            // any thread.
            final String messageDialogMessage = getMessageForMessageDialog(exception);
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(
                    String.format(UIBundle.message("error.read.plugin.settings.file"), messageDialogMessage)
                            + "<br/>" + exception.getClass().getName()
                            + ":<br/>" + messageDialogMessage
            ));
        } catch (Throwable exception) {
            // Unexpected errors go to the fail table instead of a dialog.
            addPluginFailToTable(exception);
        }
    }

    @NotNull
    private ProjectLevelSettingsAdapter tryLoadProjectLevelTomlSettingsFileToSettings() {
        // The default supplier builds an empty adapter, which is not null, so a missing project
        // file never leads to a re-read. The project simply has no project-level overrides.
        final Path projectLevelSettingsPath = getTomlSettingsProjectLevelPath(getProject());
        final ProjectLevelSettingsAdapter projectLevelSettingsAdapter = loadFromTomlFile(
                ProjectLevelSettingsAdapter.class,
                projectLevelSettingsPath,
                ProjectLevelSettingsAdapter::new,
                LocalDateTime.now()
        );
        new InvalidTomlToJavaSettingsNotifier<ProjectLevelSettingsObject, ProjectLevelSettingsAdapter>(this)
                .notifyIfNecessaryAboutIncorrectTomlValuesOrIncorrectSettingsCombinations(projectLevelSettingsAdapter);
        // Clears the flag even when loading fell back to defaults, so a broken file is not retried
        // until it changes again.
        projectLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = false;
        return projectLevelSettingsAdapter;
    }

    /**
     * Loads the value of the PVS plugin settings from the TOML file to the settings adapter object.
     * If the default value provider returns null, or the user chooses to reload an invalid file,
     * the file is read again.
     */
    @NotNull
    private <T extends BaseLevelSettingsAdapter<?>> T loadFromTomlFile(
            @NotNull Class<T> creatableObjectClass,
            @NotNull Path settingsFilePath,
            @NotNull Supplier<@Nullable T> defaultValueProvider,
            @NotNull LocalDateTime timeStamp
    ) {
        // This exact text marks the invalid-TOML warning for this file. Warnings are added with it
        // and later removed by exact string equality.
        final String incorrectTomlWarningMessage = String.format(
                UIBundle.message("invalid_toml_loaded_fail_in_plugin_table_message"),
                settingsFilePath
        );
        T defaultValue = null;

        try {
            // A file whose size cannot be read is treated as empty by isFileEmpty, so it also goes
            // to the default supplier.
            if (!Files.exists(settingsFilePath) || isFileEmpty(settingsFilePath)) {
                defaultValue = defaultValueProvider.get();
            } else {
                // newBufferedReader throws checked IOException, which the supplier cannot declare.
                // rethrow passes it on unchecked, so it still reaches the IOException catch below.
                final TomlTable tomlTable = TomlSettingsSerializer.getInstance().deserializeFrom(() -> {
                    try {
                        return Files.newBufferedReader(settingsFilePath, StandardCharsets.UTF_8);
                    } catch (Throwable t) {
                        throw rethrow(t);
                    }
                });
                // Each adapter class must have a public constructor taking a TomlTable. Reflection
                // failures end up in the generic Exception catch.
                T objectFromTomlFile = creatableObjectClass
                        .getConstructor(TomlTable.class)
                        .newInstance(tomlTable);

                // if the problem was fixed, removes the warning about it
                getModel().clearWarningsWhere(
                        warning -> warning.message.equals(incorrectTomlWarningMessage)
                );
                // Returns directly, so a successful parse never calls the default supplier.
                return objectFromTomlFile;
            }
        } catch (IOException | TomlException e) {
            // I/O errors show an error dialog and fall back to the supplier's default. For the
            // user level that means rewriting the template and retrying.
            if (e instanceof IOException) {
                final String messageDialogMessage = getMessageForMessageDialog(e);
                final String errorMessage = String.format(
                        UIBundle.message("error.read.plugin.settings.file"),
                        settingsFilePath
                ) + "<br/>" + e.getClass().getName() + ":<br/>" + messageDialogMessage;
                invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(errorMessage));
                defaultValue = defaultValueProvider.get();
            } else {
                // The invalid-TOML box is shown once per reset, but the reset-or-reload dialog
                // below is shown on every failed attempt.
                if (showYesNoDialogFileContainsInvalidTomlOpenFileWithErrors) {
                    showYesNoDialogFileContainsInvalidTomlOpenFileWithErrors = false;
                    InvalidTomlToJavaSettingsNotifier.addFailWarningAndShowMessageBox(
                            this,
                            incorrectTomlWarningMessage,
                            String.format(
                                    UIBundle.message("invalid_toml_loaded_message"),
                                    settingsFilePath
                            ),
                            List.of(getMessageForMessageDialog(e))
                    );

                }
                final String timeStampStr = timeStamp.format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss"));
                final Path pluginSettingsFileBackupPath = Path.of(settingsFilePath + "." + timeStampStr + ".bak");
                // Yes (Reset) moves the broken file aside and takes the supplier's default. No
                // (Reload) leaves the default null, so the recursion at the end reads the file
                // again, for example after the user has corrected it.
                int result = Messages.showYesNoDialog(
                        String.format(
                                UIBundle.message("invalid_toml_loaded_reset_or_reload_settings_message"),
                                pluginSettingsFileBackupPath
                        ),
                        EXTENSION_ID,
                        "Reset",
                        "Reload",
                        Messages.getErrorIcon()
                );
                if (result == Messages.YES) {
                    try {
                        Files.move(settingsFilePath, pluginSettingsFileBackupPath, StandardCopyOption.REPLACE_EXISTING);
                        Files.deleteIfExists(settingsFilePath);
                    } catch (IOException ioException) {
                        addPluginFailToTable(ioException);
                    }
                    defaultValue = defaultValueProvider.get();
                    // A reset file no longer holds invalid TOML, so its warning is cleared from
                    // the table.
                    getModel().clearWarningsWhere(
                            warning -> warning.message.equals(incorrectTomlWarningMessage)
                    );
                }
            }
        } catch (Exception e) {
            // Reached by reflection or other unexpected errors. They are reported with the file
            // path, and then the supplier's default is used.
            addPluginFailToTable(e, String.format(
                    UIBundle.message("error.read.plugin.settings.file"),
                    settingsFilePath
            ));
            defaultValue = defaultValueProvider.get();
        }
        // A null result, from the supplier or from choosing Reload, repeats the whole load. The
        // recursion ends only when some attempt yields a non-null adapter.
        if (defaultValue == null) {
            defaultValue = loadFromTomlFile(creatableObjectClass, settingsFilePath, defaultValueProvider, timeStamp);
        }
        return defaultValue;
    }

    @Override
    public void savePvsPluginSettings() {
        final PluginSettingsWithToml pluginSettings;
        String pluginSettingsStandardPathStr = getTomlSettingsUserLevelPath();
        try {
            // getConfig may trigger the first lazy load, so saving before any load reads the files
            // first.
            pluginSettings = getConfig();
            createDirectoriesIfNotExists(this, getPluginTomlSettingsStandardDir());
            // Only the user-level table is written. The project-level file is written nowhere in
            // this method.
            TomlSettingsSerializer.getInstance().serializeToFile(
                    Path.of(pluginSettingsStandardPathStr),
                    pluginSettings.getUserLevelSettingsAdapter().getTableForSavingToFile()
            );
            // The watcher compares the file's timestamp against this stored time, so the write
            // made here does not count as an outside change.
            pluginSettings.updateLastUserLevelSettingsFileModificationTimeInMillis();
            userLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = false;
            // Project-level settings are not saved here.
        } catch (TomlException | IOException e) {
            final String messageDialogMessage = getMessageForMessageDialog(e);
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(
                    String.format(
                            UIBundle.message("error.write.plugin.settings.file"),
                            pluginSettingsStandardPathStr
                    ) + "<br/>" + e.getClass().getName() + ":<br/>" + messageDialogMessage
            ));
        } catch (Exception e) {
            addPluginFailToTable(e, String.format(
                    UIBundle.message("error.write.plugin.settings.file"),
                    pluginSettingsStandardPathStr
            ));
        }
        // The license file is written even when the TOML save failed, since the two are separate
        // files.
        trySaveLicenseInfoToDefaultFile();
    }

    /**
     * Belongs to pluginSettings, but the data is stored in a separate license file with the default path and format.
     */
    private void trySaveLicenseInfoToDefaultFile() {
        // The writer is built from a blank analyzer config and used only for its standard license
        // path, which the error dialog also shows.
        final LicenseWriter licenseWriter = LicenseWriter.forConfig(AnalyzerConfig.blankConfig());
        try {
            final PluginSettingsWithToml pluginSettings = getConfig();
            licenseWriter.write(pluginSettings.getUserName(), pluginSettings.getLicenseKey());
        } catch (Exception e) {
            String messageDialogMessage = getMessageForMessageDialog(e);
            invokeLaterInUIThread(() -> MessageWindow.showIDEErrorDialog(
                    String.format(
                            UIBundle.message("error.write.license.file"),
                            licenseWriter.getPath().toString()
                    ) + "<br/>" + e.getClass().getName() + ":<br/>" + messageDialogMessage
            ));
        }
    }

    /**
     * Returns the root directory of the warnings table paths.
     * The choice is regulated by the settings: "Use project directory as source tree root" and "Source tree root".
     */
    @Override
    @NotNull
    protected String getWarningsPathsRoot() {
        // With the project-directory option on, paths are shown relative to the project path.
        // Otherwise they are relative to the configured source tree root.
        return getConfig().getUseProjectDirAsSourceTreeRoot() ? getProjectPath() : getSourceTreeRoot();
    }

    protected PelsaTecPluginWithTomlImpl(@NotNull Project project) {
        super(project);

        // On project close, a save-report prompt is offered. The condition holds when no report
        // file is open or the project has a base path.
        addProjectManagerListener(
                projectInLambda -> saveReportYesNoCancelDialog(
                        projectInLambda,
                        null,
                        () -> getOpenedReportFile() == null || projectInLambda.getBasePath() != null)
        );
        // notify observers to update UI
        setChanged();
        notifyObservers(PelsaTecPlugin.ANALYSIS_IN_PROGRESS);
        notifyObservers(PelsaTecPlugin.LAST_TARGET_PATH);

        // Register listeners for changes of the toml-files
        final Path pluginSettingsStandardDir = getPluginTomlSettingsStandardDir();
        // Watches the settings directory non-recursively. Together with the refresh calls below,
        // this gets both settings files into the virtual file system so later edits produce change
        // events.
        LocalFileSystem.getInstance().addRootToWatch(pluginSettingsStandardDir.toAbsolutePath().toString(), false);
        final Path pluginTomlSettingsStandardPath = Paths.get(
                PelsaTecPluginWithTomlImpl.getTomlSettingsUserLevelPath()
        );
        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(pluginTomlSettingsStandardPath);
        Path projectLevelSettingsPath = PelsaTecPluginWithTomlImpl.getTomlSettingsProjectLevelPath(getProject());
        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(projectLevelSettingsPath);

        // The connection uses the project's message bus, so events arrive for the lifetime of that
        // bus.
        getProject().getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
            @Override
            public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
                try {
                    for (VFileEvent event : events) {
                        // Matches the user-level file itself, or any ancestor directory being
                        // deleted, moved or renamed.
                        if (isFileChangeEvent(event, pluginTomlSettingsStandardPath) ||
                                isFileAnyParentDirectoryChangeEvent(event, pluginTomlSettingsStandardPath)
                        ) {
                            final VirtualFile eventFile = event.getFile();
                            // Assignment, not OR: a later event for the same file in one batch can
                            // set the flag back to false. Deletion always counts. Other events
                            // count only if the file is newer than the last save or load. Calling
                            // getConfig here can trigger the first lazy load on this listener
                            // thread.
                            userLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = (
                                    event instanceof VFileDeleteEvent
                                            || eventFile != null
                                            && eventFile.getTimeStamp() > getConfig()
                                            .lastUserLevelSettingsFileModificationTimeInMillis()
                            );
                        } else if (isFileChangeEvent(event, projectLevelSettingsPath) ||
                                isFileAnyParentDirectoryChangeEvent(event, projectLevelSettingsPath)
                        ) {
                            // Any matching project-level event counts as an outside change.
                            projectLevelFileSettingsHaveBeenChangedOutsideOfThePlugin = true;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are kept for display at the next analysis start, suppression or
                    // panel opening rather than thrown into the platform's event dispatch.
                    tomlSettingsFilesWatcherLastException = e;
                }
            }
        });
    }

    /**
     * The `isFileChangeEvent` method won't match events on a directory that contains the file,
     * so they are matched here.
     */
    private static boolean isFileAnyParentDirectoryChangeEvent(@NotNull VFileEvent event, @NotNull Path filePath) {
        // Content edits of a directory do not move or remove the file below it, so only structural
        // events on ancestors are considered.
        if (event instanceof VFileContentChangeEvent) {
            return false;
        }
        final VirtualFile eventDirectory = event.getFile();
        if (eventDirectory == null) {
            return false;
        }
        final Path eventDirectoryToNioPath;
        try {
            // Files without a local path throw UnsupportedOperationException and are not treated
            // as settings locations.
            eventDirectoryToNioPath = eventDirectory.toNioPath();
        }
        catch (UnsupportedOperationException ignore) {
            return false;
        }
        return eventDirectory.isDirectory()
                && filePath.startsWith(eventDirectoryToNioPath)
                && (!(event instanceof VFilePropertyChangeEvent propertyChangeEvent)
                || isFileRenamingEventWithMatchOldOrNewPath(propertyChangeEvent, filePath));
    }

    /**
     * Matches events on the file itself; property change events match only when they rename the file.
     */
    private static boolean isFileChangeEvent(@NotNull VFileEvent event, @NotNull Path filePath) {
        final VirtualFile eventFile = event.getFile();
        if (eventFile == null) {
            return false;
        }
        final Path eventFileToNioPath;
        try {
            eventFileToNioPath = eventFile.toNioPath();
        }
        catch (UnsupportedOperationException ignore) {
            return false;
        }
        // Directories are excluded so only the file's own events match here. Ancestor events are
        // handled by isFileAnyParentDirectoryChangeEvent.
        return !eventFile.isDirectory()
                && filePath.equals(eventFileToNioPath)
              && (!(event instanceof VFilePropertyChangeEvent propertyChangeEvent)
                || isFileRenamingEventWithMatchOldOrNewPath(propertyChangeEvent, filePath));
    }

    private static boolean isFileRenamingEventWithMatchOldOrNewPath(
            @NotNull VFilePropertyChangeEvent event,
            @NotNull Path matchPath
    ) {
        // Both old and new paths are checked, so renaming the file away and renaming another file
        // to this name both match.
        return Path.of(event.getOldPath()).equals(matchPath)
                || Path.of(event.getNewPath()).equals(matchPath);
    }

    @Override
    public boolean getUseOfflineDocumentation() {
        // Always false, so offline documentation is never offered.
        return false;
    }

    private @Nullable SuppressBase mSuppressBase;

    @Override
    @NotNull
    public SuppressBase getSuppressBase() {
        if (mSuppressBase == null) {
            // Created on first request, with no synchronization, and kept for the plugin's
            // lifetime.
            mSuppressBase = new SuppressBase();
        }
        return mSuppressBase;
    }

    @Override
    public void setShowRelativePositionPaths(boolean value) {
    }

    @Override
    public boolean getShowRelativePositionPaths() {
        return false;
    }

    @Override
    @NotNull
    public String getSuppressAbsolutePath() {
        // An empty path means there is no suppress file location to show.
        return "";
    }

    @Override
    @NotNull
    public String getSourceTreeRoot() {
        // Source tree root is read from and written to the TOML-backed settings, not stored in a
        // separate field.
        return getConfig().getSourceTreeRoot();
    }

    @Override
    public void setSourceTreeRoot(@NotNull String sourceTreeRoot) {
        getConfig().setSourceTreeRoot(sourceTreeRoot);
    }

    @Override
    public boolean helpLanguageIsEnglish() {
        // Any language other than English yields false.
        return getConfig().getHelpLanguage() == PluginSettingsWithToml.IntegratedHelpLanguage.English;
    }


    /**
     * @param absoluteNormalizedPath absolute normalized path; a directory path gets a trailing
     *                               {@code File.separatorChar} if it does not end with one yet.
     */
    @Override
    public void addAbsoluteNormalizedExcludePath(
            @NotNull String absoluteNormalizedPath,
            @NotNull String menuItemText,
            @NotNull ExcludeFromAnalysisAction.PathType pathType) {
        // For example, /src/gen as a DIRECTORY becomes /src/gen/ on Unix, where File.separatorChar
        // is '/'. A path already ending with a separator is left as it is.
        if (pathType == ExcludeFromAnalysisAction.PathType.DIRECTORY
                && !PathFilterInterpreter.isExplicitDirectoryPath(absoluteNormalizedPath)) {
            // mark the path explicitly as a directory
            absoluteNormalizedPath = absoluteNormalizedPath + File.separatorChar;
        }
        getConfig().addExcludePathMask(absoluteNormalizedPath);
    }

    @Override
    public boolean pathIsExcludedPluginSpecific(@NotNull String absoluteFilePath) {
        try {
            // The analysis-paths filter returns true for paths to include, so the result is
            // inverted to mean excluded.
            final boolean includedInAnalysis = getConfig().getAnalysisPathsFilter(this)
                    .matches(Paths.get(absoluteFilePath));
            return !includedInAnalysis;
        } catch (InvalidPathException invalidPathException) {
            addPluginFailToTable(invalidPathException);
            // A string that Paths.get rejects is reported and counted as excluded.
            return true; // the path could not be handled, so it is also impossible to analyze it
        }
    }

    @Override
    @NotNull
    public List<? extends AbstractPluginPage<PluginSettingsWithToml>> createPluginSettingsPages() {
        // A fresh list of four new page objects is built on every call.
        return List.of(
                new TomlSettingsPluginPage(getProject()),
                new TomlWarningsPluginPage(getProject()),
                new AnalysisPathsPluginPage(getProject()),
                new TomlRegistrationPluginPage(getProject())
        );
    }

    @Override
    public boolean enableHideAllRuleMenuItemInGridPopup(@NotNull String warningErrorCode) {
        // Warnings in the FAILS group follow the fails setting. Every other group follows the
        // rules setting. The menu item is enabled unless the matching setting is disabled in the
        // UI.
        return WarningCategorizer.byName(warningErrorCode).getKey() == WarningGroup.FAILS
                ? !TomlSettingsInUI.FAILS.disabled(getConfig())
                : !TomlSettingsInUI.RULES.disabled(getConfig());
    }

    @Override
    public boolean enableExcludePathMenuItemInGridPopup() {
        return !TomlSettingsInUI.ANALYSIS_PATHS.disabled(getConfig());
    }

    @Override
    @NotNull
    public WarningsModel.Column[] getGridPopupShowColumnsMenuElements() {
        // The projects column is removed from the show-columns menu. All other columns keep their
        // superclass order.
        return Arrays.stream(super.getGridPopupShowColumnsMenuElements())
                .filter(column -> column != WarningsModel.Column.PROJECTS)
                .toArray(WarningsModel.Column[]::new);
    }

    @Override
    @NotNull
    public String getResetSettingsInUiMessageBoxMessage() {
        return UIBundle.message("toml_settings_revert_plugin_settings_changes_in_ui");
    }

    @Override
    @NotNull
    public PluginSettingsWithToml getSettingsForResetSettingsChangesInUI() {
        // Restores the current settings object in place from its backup and returns that same
        // object, not a copy.
        PluginSettingsWithToml settings = getConfig();
        settings.restoreSettingsFromBackup();
        return settings;
    }

    /**
     * Directory of the user-level settings file: under {@code APPDATA} on Windows,
     * otherwise under {@code XDG_CONFIG_HOME} or {@code ~/.config}.
     */
    @NotNull
    public static Path getPluginTomlSettingsStandardDir() {
        Path rootDir;
        // On Windows the root is the roaming APPDATA directory. Elsewhere it is XDG_CONFIG_HOME
        // when set and non-empty, otherwise ~/.config, so with no variable set and home /home/u
        // the root is /home/u/.config.
        if (SystemUtils.IS_OS_WINDOWS) {
            rootDir = Paths.get(System.getenv("APPDATA")); // roaming
        } else {
            String xdgBaseDirEnvVar = System.getenv("XDG_CONFIG_HOME");
            rootDir = xdgBaseDirEnvVar == null || xdgBaseDirEnvVar.isEmpty()
                    ? Paths.get(System.getProperty("user.home"), ".config")
                    : Paths.get(xdgBaseDirEnvVar);
        }
        // Two fixed subdirectory names are appended under the absolute root.
        return Paths.get(rootDir.toAbsolutePath().toString(), "PVS-Studio LLC", "PVS-Studio");
    }

    /**
     * Specifies a TOML settings file for a project-level settings that should be in the project's opened directory.
     */
    @NotNull
    public static Path getTomlSettingsProjectLevelPath(@NotNull String projectPath) {
        // Only the project directory is needed here, with no Project instance.
        return Paths.get(projectPath, TOML_SETTINGS_FILE_NAME_WITH_EXTENSION);
    }

    /**
     * Specifies the TOML settings file for the project level related to the project opened in the IDE.
     */
    @NotNull
    public static Path getTomlSettingsProjectLevelPath(@NotNull Project project) {
        // Resolves the project's directory through getProjectPath, then appends the shared
        // settings file name.
        return Paths.get(getProjectPath(project), TOML_SETTINGS_FILE_NAME_WITH_EXTENSION);
    }

    @NotNull
    public static String getTomlSettingsUserLevelPath() {
        // Always absolute, so watcher path comparisons with absolute event paths can match.
        return Paths.get(
                getPluginTomlSettingsStandardDir().toAbsolutePath().toString(),
                TOML_SETTINGS_FILE_NAME_WITH_EXTENSION
        ).toAbsolutePath().toString();
    }

    /**
     * No-op: suppression here does not use a separate suppress base file.
     */
    @Override
    public void loadSuppressBase(@NotNull String path) {
    }

    /**
     * No-op for the same reason.
     */
    @Override
    public void clearSuppressedWarningsFromLastAnalysisAndLoadSuppressBase() {
    }

    /**
     * No-op for the same reason.
     */
    @Override
    public void restoreSuppressedWarningsFromLastAnalysisInTableAndClearSuppressedBase() {
    }

    @Override
    public boolean recreatePluginSettingsUIPagesAfterApplyButtonClicked() {
        // The settings pages are rebuilt after Apply so they show the settings as re-read.
        return true;
    }

    /**
     * Path of the log file for the analyzer's stdout and stderr.
     */
    @NotNull
    public abstract Path getAnalyzerStdoutAndStderrLogFilePath();

    @NotNull
    protected final Path getAnalyzerStdoutAndStderrLogFilePath(@NotNull String ideName) {
        // On Windows logs go under TEMP. Elsewhere they go under XDG_STATE_HOME when set and
        // non-empty, otherwise ~/.local/state.
        Path rootDir;
        if (SystemUtils.IS_OS_WINDOWS) {
            rootDir = Paths.get(System.getenv("TEMP")); // local
        } else {
            String xdgBaseDirEnvVar = System.getenv("XDG_STATE_HOME");
            rootDir = xdgBaseDirEnvVar == null || xdgBaseDirEnvVar.isEmpty()
                    ? Paths.get(System.getProperty("user.home"), ".local", "state")
                    : Paths.get(xdgBaseDirEnvVar);
        }
        // For example, a project named demo whose absolute path hashes to hex starting 3f2a9c1
        // logs to demo_3f2a9c1.log. Same-named projects in different directories therefore get
        // separate logs.
        String projectDirPathSha1HashFirst7Characters = sha1Hash(Path.of(getProjectPath()).toAbsolutePath().toString())
                .substring(0, 7);
        return rootDir
                .resolve("PVS-Studio LLC")
                .resolve(ideName)
                .resolve("logs")
                .resolve(getProject().getName() + "_" + projectDirPathSha1HashFirst7Characters + ".log");
    }

    private static @NotNull String sha1Hash(@NotNull String value) {
        final String hash;
        try {
            // HexFormat.of() gives lowercase hex, 40 characters for a 20-byte SHA-1 digest.
            hash = HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8))
            );
        } catch (NoSuchAlgorithmException e) {
            // Gives an empty string if the runtime offers no SHA-1 provider.
            return "";
        }
        return hash;
    }

    private static boolean isFileEmpty(@NotNull Path path) {
        try {
            // A size of 0 means empty. An unreadable size also counts as empty, which sends
            // loadFromTomlFile to the default supplier.
            return Files.size(path) == 0;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception need not be
        // declared. The erased cast rethrows the original object unchanged, and the
        // RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
        // that the code path ends.
        throw (T) thrown;
    }
}
