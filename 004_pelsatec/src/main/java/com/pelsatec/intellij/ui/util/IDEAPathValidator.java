/*
 * Checks a typed path and returns a success or error result. Blank input is accepted. On Windows,
 * a path that is not absolute yet starts with a slash or backslash is rejected. Otherwise the
 * first entry from the shared list of bad sequences found in the path is reported with its
 * position, and if none is found the shared invalid-character check has the final say.
 */
package com.pelsatec.intellij.ui.util;

import com.pelsatec.PvsOSUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The input validator for the Suppress Base Path option
 */
public class IDEAPathValidator implements InputValidator<String, ValidationResult> {

    // Name of the validated element
	private static final String VALIDATED_ELEMENT = "path";

    @Override
    @NotNull
    public ValidationResult validate(@NotNull String suppressBasePath) {
        // Trimming means whitespace-only input counts as empty and passes.
        final String trimmedSuppressBasePath = suppressBasePath.trim();
        if (trimmedSuppressBasePath.isEmpty()) {
			return new ValidationResult.Success();
		}
        
        final boolean filePathIsAbsolute = new File(trimmedSuppressBasePath).isAbsolute();
        // On Windows a path such as "\dir" has no drive, so File does not treat it as absolute,
        // and this branch rejects it.
        if (PvsOSUtils.isWindows() && !filePathIsAbsolute
                && (trimmedSuppressBasePath.startsWith("/") || trimmedSuppressBasePath.startsWith("\\")))
		{
            // Relative paths on Windows shouldn't begin with a directory separator character
            return new ValidationResult.Error("Relative paths must not begin with a directory separator character!");
		}
        
        String firstInvalidCharSequence = null;
        int firstInvalidCharSequenceIndex = -1;
        // The loop stops at the first sequence in list order, not at the one that appears earliest
        // in the path.
        for (String invalidCharactersSequence : MasksValidator.DirectoryMasksValidator.incorrectPathCharSequences){
            if (trimmedSuppressBasePath.contains(invalidCharactersSequence)) {
                firstInvalidCharSequence = invalidCharactersSequence;
                // The index comes from the untrimmed input, so it counts leading spaces: with two
                // of them, a match at trimmed index 3 is reported at 5.
                firstInvalidCharSequenceIndex = suppressBasePath.indexOf(invalidCharactersSequence);
                break;
            }
        }
        if (firstInvalidCharSequence != null) {
            return new ValidationResult.Error(InputValidator.formatInvalidCharacterInPathMessage(
                    firstInvalidCharSequence, VALIDATED_ELEMENT, firstInvalidCharSequenceIndex));
        }

        return InputValidator.checkInvalidCharacterInPath(trimmedSuppressBasePath, VALIDATED_ELEMENT, false);
    }

}
