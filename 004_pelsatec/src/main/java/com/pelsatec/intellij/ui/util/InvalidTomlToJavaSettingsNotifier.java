/*
 * Reports TOML settings that failed to convert into plugin settings. The notify method gathers
 * keys whose values had the wrong type, plus pairs of keys forming an invalid combination where
 * both keys are present in the initial table, grouped by ErrorType. If nothing is found, it clears
 * on the UI thread any earlier warning with the same message. Otherwise it turns the groups into
 * text lines and hands them to addFailWarningAndShowMessageBox. That method writes the lines to a
 * temporary log file, replaces the same-message warning in the model with one pointing at that
 * file, opens the tool window and offers to open the file in the editor.
 */
package com.pelsatec.intellij.ui.util;

import com.intellij.openapi.ui.Messages;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.toml.BaseLevelSettingsAdapter;
import com.pelsatec.intellij.toml.TomlToJavaObjectVerificator.ErrorType;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.toml.format.commonlevel.CommonLevelSettingsObject;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import io.github.wasabithumb.jtoml.key.TomlKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InvalidTomlToJavaSettingsNotifier<U extends CommonLevelSettingsObject, T extends BaseLevelSettingsAdapter<U>> {

    @NotNull
    private final PelsaTecPlugin<?, ?> pelsaTecPlugin;

    public InvalidTomlToJavaSettingsNotifier(@NotNull final PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        this.pelsaTecPlugin = pelsaTecPlugin;
    }

    public void notifyIfNecessaryAboutIncorrectTomlValuesOrIncorrectSettingsCombinations(@NotNull final T tomlSettings) {
        // EnumMap iterates in ErrorType declaration order, so the text groups follow that order
        // whatever order they are put in.
        final Map<ErrorType, List<String>> errorToAllInvalidTomlKeysString = new EnumMap<>(ErrorType.class);

        final List<String> invalidSettingsTomlKeys = tomlSettings.getInvalidTomlKeysInInitialTomlTable()
                .stream()
                .map(TomlKey::toString)
                .toList();
        if (!invalidSettingsTomlKeys.isEmpty())
            errorToAllInvalidTomlKeysString.put(ErrorType.INVALID_TOML_VALUE_TYPE, invalidSettingsTomlKeys);

        // A combination is reported only when both of its keys occur in the initial table; a pair
        // (a, b) where only a is set is dropped.
        final List<Entry<TomlKey, TomlKey>> invalidSettingsTomlKeysCombinations = tomlSettings
                .getInvalidSettingsCombinations()
                .stream()
                .filter(combination -> tomlSettings.initialTomlTableContainsKey(combination.getKey()) &&
                        tomlSettings.initialTomlTableContainsKey(combination.getValue()))
                .toList();
        // Each pair is flattened into two consecutive strings, key then value, so this list always
        // has an even length.
        if (!invalidSettingsTomlKeysCombinations.isEmpty())
            errorToAllInvalidTomlKeysString.put(
                    ErrorType.INVALID_SETTINGS_COMBINATION,
                    invalidSettingsTomlKeysCombinations.stream()
                            .flatMap(
                                    e -> Stream.of(
                                            e.getKey().toString(),
                                            e.getValue().toString()
                                    )
                            )
                            .toList()
            );

        final String tomlSettingsFilePath = tomlSettings.getPathToTomlSettingsFile(pelsaTecPlugin.getProjectPath());
        // The message embeds the settings file path, and later lookups match warnings by exact
        // message text, which ties each warning to its file.
        final String warningMessage = String.format(UIBundle.message("toml_settings_invalid_settings_loaded_fail_in_plugin_table_message"), tomlSettingsFilePath);
        if (errorToAllInvalidTomlKeysString.isEmpty()) {
            // With no errors, any warning left from an earlier load of this file is cleared,
            // deferred to the UI thread.
            pelsaTecPlugin.invokeLaterInUIThread(
                    () -> pelsaTecPlugin.getModel()
                            .clearWarningsWhere(w -> w.message.equals(warningMessage))

            );
            return;
        }

        // Each error type becomes one text block; for INVALID_SETTINGS_COMBINATION with [a, b, c,
        // d], this yields a header with a and b, then a header with c and d, joined by line
        // separators.
        final List<String> linesInFile = errorToAllInvalidTomlKeysString
                .entrySet()
                .stream()
                .map(pair -> {
                    final ErrorType key = pair.getKey();
                    final List<String> value = pair.getValue();

                    // Conflicting keys are stored as consecutive pairs
                    if (key == ErrorType.INVALID_SETTINGS_COMBINATION)
                        return String.join(
                                System.lineSeparator(),
                                IntStream.iterate(0, i -> i < value.size(), i -> i + 2)
                                        .mapToObj(i -> errorTypeToKeysOnNewLines(key, List.of(value.get(i), value.get(i + 1))))
                                        .toList()
                        );

                    // Other error types give a single header followed by all of their keys.
                    return errorTypeToKeysOnNewLines(key, value);
                })
                .toList();

        addFailWarningAndShowMessageBox(
                pelsaTecPlugin,
                warningMessage,
                String.format(
                        UIBundle.message("toml_settings_invalid_settings_loaded_message"),
                        tomlSettingsFilePath
                ),
                linesInFile
        );
    }

    /**
     * Shows a failure in both the warnings model and a yes/no dialog; linesInFile becomes the
     * content of the file the warning points to.
     */
    public static void addFailWarningAndShowMessageBox(
            @NotNull final PelsaTecPlugin<?, ?> pelsaTecPlugin,
            @NotNull final String warningMessage,
            @NotNull final String messageBoxMessage,
            @NotNull final List<String> linesInFile
    ) {
        final Warning warningToFileWithInvalidSettingsMessages = new Warning();
        warningToFileWithInvalidSettingsMessages.level = WarningLevel.LEVEL_0;
        warningToFileWithInvalidSettingsMessages.message = warningMessage;
        // Position 1,1 to 1,1 marks the start of the log file; the file argument is null when the
        // temporary file could not be written.
        warningToFileWithInvalidSettingsMessages.addSourcePosition(new WarningPosition(
                createAndLogToTempFile(
                        pelsaTecPlugin,
                        linesInFile
                ), 1, 1, 1, 1,
                null
        ));

        final WarningsModel warningsModel = pelsaTecPlugin.getModel();
        // Earlier warnings with this same message are cleared so that a repeated failure for the
        // same file replaces the old entry.
        warningsModel.clearWarningsWhere(w -> w.message.equals(warningMessage));
        warningsModel.add(warningToFileWithInvalidSettingsMessages);

        pelsaTecPlugin.openWindow();

        // The modal dialog blocks until the user answers.
        final int YESNO_MESSAGE = Messages.showYesNoDialog(
                messageBoxMessage,
                PelsaTecPlugin.EXTENSION_ID,
                Messages.getQuestionIcon()
        );

        // The index is looked up after the dialog closes, since the warnings list may have changed
        // meanwhile; -1 means the warning is gone and nothing is opened.
        final int addedModelWarningIndex = pelsaTecPlugin.getModel()
                .getWarnings()
                .lastIndexOf(warningToFileWithInvalidSettingsMessages);
        if (YESNO_MESSAGE == Messages.YES && addedModelWarningIndex > -1)
            pelsaTecPlugin.openInEditor(addedModelWarningIndex, false);
    }

    @NotNull
    private static String errorTypeToKeysOnNewLines(@NotNull final ErrorType errorType, @NotNull final List<String> keys) {
        // Produces the error type's message and a colon, then each key on its own line, for
        // example "message:", "a", "b".
        return errorType.message + ":" + System.lineSeparator() + String.join(System.lineSeparator(), keys);
    }

    @Nullable
    private static String createAndLogToTempFile(
            @NotNull final PelsaTecPlugin<?, ?> pelsaTecPlugin,
            @NotNull final List<String> lines
    ) {
        try {
            // The file is created in the default temporary directory with a unique name, so each
            // failure gets its own log.
            Path specificTempFile = Files.createTempFile("PVS-Studio_" + "InvalidSettings" + "_", ".log");
            Files.write(specificTempFile, lines,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE);

            return specificTempFile
                    .toAbsolutePath()
                    .toString();
        } catch (final Exception IOException) {
            // Any exception is reported to the plugin's failure table, and null is returned
            // instead of a path.
            pelsaTecPlugin.addPluginFailToTable(IOException);
            return null;
        }
    }

}
