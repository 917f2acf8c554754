/*
 * Checks one analysis path entered by the user. Blank or whitespace-only input passes. Input that
 * neither starts with a glob special character nor is an absolute path or path mask is rejected.
 * Anything else goes to the parent directory-mask check along with a description of the entry.
 */
package com.pelsatec.intellij.ui.util;

import com.pelsatec.toml.format.TomlToJavaObjectSerializableSettings;

import org.jetbrains.annotations.NotNull;

public class AnalysisPathsMasksValidator extends MasksValidator.DirectoryMasksValidator {
    @Override
    public @NotNull ValidationResult validate(@NotNull final String analysisPath) {
        // Trimming first means whitespace-only input counts as empty, and the parent sees the
        // trimmed text.
        final String correctedAnalysisPath = analysisPath.trim();
        if (correctedAnalysisPath.isEmpty())
            return new ValidationResult.Success();

        if (!TomlToJavaObjectSerializableSettings.startedWithGlobPatternSpecialCharacter(correctedAnalysisPath) &&
                !TomlToJavaObjectSerializableSettings.isAbsolutePathOrPathMask(correctedAnalysisPath))
            return new ValidationResult.Error("You specified a analysis path or analysis path mask that is not absolute.");

        return super.validate(correctedAnalysisPath, "analysis path or analysis path mask");
    }
}
