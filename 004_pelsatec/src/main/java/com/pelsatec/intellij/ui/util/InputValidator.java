/*
 * Validates user-entered path text for the plugin's settings UI. Implementations of validate turn
 * an input into a ValidationResult, and the static helpers here do the shared work.
 * checkInvalidCharacterInPath trims the text and can rewrite wildcards; on Windows it also strips
 * leading doubled separators. It then lets Paths.get judge the text and turns an
 * InvalidPathException into an Error whose index points back into the trimmed text as typed.
 * formatInvalidCharacterInPathMessage builds the message format that the mask and source-root
 * validators also use.
 */
package com.pelsatec.intellij.ui.util;

import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public interface InputValidator<Input, V extends ValidationResult> {
  static String formatInvalidCharacterInPathMessage(
    @NotNull final String charSequence, @NotNull final String pathItemName,
    final int index
  ) {
    return String.format("Invalid character sequence '%s' in %s by index %s",
                         charSequence, pathItemName, index);
  }

  @NotNull
  static ValidationResult checkInvalidCharacterInPath(
    @NotNull final String pathWithWildCards,
    @NotNull final String pathItemName,
    final boolean removeWildCardCharactersBeforeCheck
  ) {
    // Wildcard rewriting and every reported index are relative to this trimmed text, not to the
    // raw input.
    final var trimmedPathWithWildCards = pathWithWildCards.trim();
    if (trimmedPathWithWildCards.isEmpty()) {
      return new ValidationResult.Success(); // Empty is valid
    }

    var pathPossibleWithoutWildCards =
      removeWildCardCharactersBeforeCheck
      ? PvsIntellijPluginsUtils.replaceWildCardCharset(trimmedPathWithWildCards)
      : trimmedPathWithWildCards;
    int strippedPrefixLength = 0;
    // Only mask checks on Windows strip a prefix: leading separator pairs are removed one at a
    // time until no listed pair matches, and strippedPrefixLength records how many characters went
    // so the error index can be shifted back.
    if (removeWildCardCharactersBeforeCheck && PvsOSUtils.isWindows()) {
      // Strip leading separator pairs (UNC-like starts) before the path check
      boolean startedFromAnyUNCPath;
      do {
        startedFromAnyUNCPath = false;
        for (final var UNCWindowsPathStart
          : MasksValidator.DirectoryMasksValidator.incorrectPathCharSequences)
        {
          if (pathPossibleWithoutWildCards.startsWith(UNCWindowsPathStart)) {
            pathPossibleWithoutWildCards =
              pathPossibleWithoutWildCards.substring(UNCWindowsPathStart.length());
            strippedPrefixLength += UNCWindowsPathStart.length();
            startedFromAnyUNCPath = true;
            // Breaking restarts the scan from the new start, since a different pair may now lead.
            break;
          }
        }
      } while (startedFromAnyUNCPath);
    }

    try {
      Paths.get(pathPossibleWithoutWildCards);
      return new ValidationResult.Success();
    }
    catch (final InvalidPathException e) {
      // getIndex is -1 when the exception carries no position, and then the exception's own
      // message is used as is.
      final var invalidCharIndex = e.getIndex();
      return new ValidationResult.Error(
        invalidCharIndex == -1 ?
        e.getMessage()
                               :
        formatInvalidCharacterInPathMessage
                                 (
                                   String.valueOf(pathPossibleWithoutWildCards.charAt(invalidCharIndex)),
                                   pathItemName,
                                   removeWildCardCharactersBeforeCheck
                                   ? invalidCharIndexInStringWithWildCards
                                     (trimmedPathWithWildCards,
                                      PvsIntellijPluginsUtils.replaceWildCardCharset(trimmedPathWithWildCards),
                                      invalidCharIndex + strippedPrefixLength)
                                   : invalidCharIndex
                                 )
      );
    }
  }

  /**
   * Maps an index in the wildcard-replaced text back to the text with wildcards. It counts how
   * many pieces the replaced text splits into on the bad character before that index, takes that
   * many pieces of the original split on the same character, and adds up each piece's length
   * difference after replacement. For example, a bad ':' at index 5 with no earlier ':' gives one
   * piece, and if replacement shortened that piece by 2 the result is 7.
   */
  private static int invalidCharIndexInStringWithWildCards(
    @NotNull final String pathWithWildCards,
    @NotNull final String pathPossibleWithoutWildCards,
    final int invalidCharIndexInPathPossibleWithoutWildCards
  ) {
    final var pathPossibleWithoutWildCardsBeforeInvalidCharacter =
      pathPossibleWithoutWildCards.substring(0, invalidCharIndexInPathPossibleWithoutWildCards);

    final var invalidCharAsString =
      String.valueOf(pathPossibleWithoutWildCards.charAt(invalidCharIndexInPathPossibleWithoutWildCards));
    // Quoting makes the character a literal for split, since characters such as '*' or '.' are
    // regex metacharacters.
    final var possibleEscapedInvalidCharAsString = Pattern.quote(invalidCharAsString);

    // The -1 limit keeps trailing empty pieces, so the count equals the earlier occurrences of the
    // character plus one.
    final var partsBeforeInvalidCharacterCount =
      pathPossibleWithoutWildCardsBeforeInvalidCharacter.split(possibleEscapedInvalidCharAsString, -1).length;


    return invalidCharIndexInPathPossibleWithoutWildCards +
           Arrays.stream(pathWithWildCards.split(possibleEscapedInvalidCharAsString))
             .limit(partsBeforeInvalidCharacterCount)
             .mapToInt(part ->
                         part.length() - PvsIntellijPluginsUtils.replaceWildCardCharset(part).length()
             )
             .sum();
  }

  @NotNull
  V validate(@NotNull final Input input);
}
