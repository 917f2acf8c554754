/*
 * Checks a source tree root entered by the user. After trimming, empty input passes; otherwise the
 * path must be absolute and must not contain a doubled separator. On Windows it also must not
 * start with a slash or backslash. Finally Paths.get must accept it, with no wildcard handling.
 */
package com.pelsatec.intellij.ui.util;

import com.pelsatec.PvsOSUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class SourceTreeRootInputValidator implements InputValidator<String, ValidationResult> {

  protected static final String SOURCE_TREE_ROOT_STR = "path";

  @Override
  @NotNull
  public ValidationResult validate(@NotNull final String _sourceTreeRoot) {
    final var sourceTreeRoot = _sourceTreeRoot.trim();
    if (sourceTreeRoot.isEmpty()) {
      return new ValidationResult.Success(); // Empty is a valid 'source Tree Root'
    }
    final var filePathIsAbsolute = new File(sourceTreeRoot).isAbsolute();
    if (PvsOSUtils.isWindows()) {
      // File.isAbsolute on Windows also accepts paths that begin with two separators, so the
      // leading-separator checks keep such roots out.
      if (!filePathIsAbsolute
          || sourceTreeRoot.startsWith("/")
          || sourceTreeRoot.startsWith("\\")) {
        return new ValidationResult.Error("Only local rooted paths (i.e. c:\\foldername\\...) are supported!");
      }
    }
    else if (!filePathIsAbsolute) {
      return new ValidationResult.Error("Only local rooted paths (i.e. /home/foldername/...) are supported!");
    }
    String firstInvalidCharSequence = null;
    int firstInvalidCharSequenceIndex = -1;
    for (final var invalidCharactersSequence
      : MasksValidator.DirectoryMasksValidator.incorrectPathCharSequences)
    {
      // The scan runs on the untrimmed input, so a reported index counts any leading whitespace.
      if (_sourceTreeRoot.contains(invalidCharactersSequence)) {
        firstInvalidCharSequence = invalidCharactersSequence;
        firstInvalidCharSequenceIndex = _sourceTreeRoot.indexOf(invalidCharactersSequence);
        break;
      }
    }
    if (firstInvalidCharSequence != null) {
      return new ValidationResult.Error(
        InputValidator.formatInvalidCharacterInPathMessage
                         (firstInvalidCharSequence, SOURCE_TREE_ROOT_STR, firstInvalidCharSequenceIndex)
      );
    }
    return InputValidator.checkInvalidCharacterInPath(sourceTreeRoot, SOURCE_TREE_ROOT_STR, false);
  }
}
