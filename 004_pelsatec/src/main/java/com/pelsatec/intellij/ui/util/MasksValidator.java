/*
 * Checks file name masks and directory masks typed by the user. Each concrete validator trims its
 * input and applies its own empty and format rules. It then calls the two-argument validate, which
 * rejects any of the platform's forbidden character sequences and otherwise passes the mask to
 * InputValidator.checkInvalidCharacterInPath with wildcard removal on. The forbidden set is chosen
 * once per instance from the two abstract getters, depending on whether the plugin runs on
 * Windows.
 */
package com.pelsatec.intellij.ui.util;

import com.pelsatec.PvsOSUtils;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base validator for file name and directory masks: rejects the platform-specific
 * invalid character sequences first, then checks the rest as a path with wildcards removed.
 */
public abstract class MasksValidator implements InputValidator<String, ValidationResult>
{

  /**
   * This is set in the base-class field initializer, so the overrides run before any subclass
   * field is initialized and must not rely on instance state; the shown ones return constants.
   */
  private final Set<String> invalidCharactersSequences =
    PvsOSUtils.isWindows()
    ? getWindowsInvalidCharactersSequences()
    : get_NOT_WindowsInvalidCharactersSequences();

  MasksValidator() {}

  protected final Set<String> getInvalidCharactersSequences() {
    return invalidCharactersSequences;
  }

  protected abstract Set<String> getWindowsInvalidCharactersSequences();
  protected abstract Set<String> get_NOT_WindowsInvalidCharactersSequences();

  @Override
  @NotNull
  public abstract ValidationResult validate(@NotNull final String mask);

  @NotNull
  public ValidationResult validate(
    @NotNull final String path,
    @NotNull final String pathItemName
  ) {
    final var invalidCharactersSequences = getInvalidCharactersSequences();
    // An empty set skips straight to the path check.
    if (!invalidCharactersSequences.isEmpty()) {
      String firstInvalidCharSequence = null;
      int firstInvalidCharSequenceIndex = -1;
      // Set.of has no fixed iteration order, so when several sequences occur, the one reported is
      // whichever the iteration meets first. Its index is that sequence's first occurrence, which
      // is not necessarily the earliest bad spot in the mask.
      for (final var invalidCharactersSequence : invalidCharactersSequences) {
        if (path.contains(invalidCharactersSequence)) {
          firstInvalidCharSequence = invalidCharactersSequence;
          firstInvalidCharSequenceIndex = path.indexOf(invalidCharactersSequence);
          break;
        }
      }
      if (firstInvalidCharSequence != null) {
        return new ValidationResult.Error(
          InputValidator.formatInvalidCharacterInPathMessage
                         (firstInvalidCharSequence, pathItemName, firstInvalidCharSequenceIndex)
        );
      }
    }
    return InputValidator.checkInvalidCharacterInPath(path, pathItemName, /* mask */ true);
  }



  public static class FileNameMasksValidator extends MasksValidator {
    private static final @NotNull String FILE_NAME_STR = "file name";

    @Override
    protected Set<String> getWindowsInvalidCharactersSequences() {
      // On Windows both separators are rejected in a file name mask; elsewhere only '/' is
      // rejected.
      return Set.of("\\", "/");
    }

    @Override
    protected Set<String> get_NOT_WindowsInvalidCharactersSequences() {
      return Set.of("/");
    }

    @NotNull
    @Override
    public ValidationResult validate(@NotNull final String _fileNameMask) {

      final var fileNameMask = _fileNameMask.trim();

      if (fileNameMask.isEmpty()) {
        return new ValidationResult.Success(); // Empty is a valid file mask
      }

      // A mask with neither wildcard is rejected before any character checks run.
      if (!fileNameMask.contains("*") && !fileNameMask.contains("?")) {
        return new ValidationResult.Error("The file mask must contain at least one asterisk (*) or question mark (?) character.");
      }

      final var result = super.validate(fileNameMask, FILE_NAME_STR);
      if (result instanceof final ValidationResult.Success successResult) {
        // For example, "*.java" passes as Success, while "build*" passes with a Warning; errors
        // from the base check are returned unchanged.
        var resultToReturn = fileNameMask.endsWith("*") ?
                         new ValidationResult.Warning("Ending with * also matches directories.")
                                                        : successResult;

        return resultToReturn;
      }
      return result;
    }
  }



  public static class DirectoryMasksValidator extends MasksValidator {
    private static final String DIRECTORY_PATH_STR = "directory path";

    /**
     * Covers every doubled separator pair in either order. It is also read by
     * checkInvalidCharacterInPath on Windows and by SourceTreeRootInputValidator, so changing it
     * changes those checks too.
     */
    public static final Set<String> incorrectPathCharSequences =
      Set.of("//", "\\\\", "/\\", "\\/");
    @Override
    protected Set<String> getWindowsInvalidCharactersSequences() {
      return incorrectPathCharSequences;
    }

    @Override
    protected Set<String> get_NOT_WindowsInvalidCharactersSequences() {
      // The same pairs are forbidden on every platform.
      return incorrectPathCharSequences;
    }

    @Override
    public @NotNull ValidationResult validate(@NotNull final String _path) {
      final var path = _path.trim();
      if (path.isEmpty()) {
        return new ValidationResult.Success(); // Empty is a valid 'directories exclude mask'
      }
      return super.validate(path, DIRECTORY_PATH_STR);
    }
  }
}
