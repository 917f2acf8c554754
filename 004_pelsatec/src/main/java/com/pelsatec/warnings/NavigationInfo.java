/*
 * Holds the three line hashes (previous, current, next) that tie a warning to the text around it.
 * An instance can be built from either raw JSON form, from boxed or plain numbers, or from the
 * line strings themselves hashed with Warning.getHashCodePVS. All fields are final, so an instance
 * never changes after construction. columns stays FIELD_DEFAULT_VALUE unless it is copied from
 * another instance.
 */
package com.pelsatec.warnings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NavigationInfo {
  public static final int FIELD_DEFAULT_VALUE = 0;

  /**
   * The cast selects the copy constructor, because a bare null would match several single-argument
   * overloads; the null branch then yields all-zero fields.
   */
  public static final NavigationInfo EMPTY = new NavigationInfo((NavigationInfo) null);

  public final int previousLine;
  public final int currentLine;
  public final int nextLine;
  public final int columns;

  public NavigationInfo(@Nullable final NavigationInfo navigationInfo) {
    if (navigationInfo != null) {
      this.previousLine = navigationInfo.previousLine;
      this.currentLine  = navigationInfo.currentLine;
      this.nextLine = navigationInfo.nextLine;
      this.columns = navigationInfo.columns;
    }
    else {
      this.previousLine = FIELD_DEFAULT_VALUE;
      this.currentLine = FIELD_DEFAULT_VALUE;
      this.nextLine = FIELD_DEFAULT_VALUE;
      this.columns = FIELD_DEFAULT_VALUE;
    }
  }

  public NavigationInfo(@NotNull final RawJson rawJson) {
    // Narrowing long to int keeps only the low 32 bits, so a hash of 4294967297 becomes 1.
    previousLine = (int) rawJson.prevLineHash;
    currentLine = (int) rawJson.currLineHash;
    nextLine = (int) rawJson.nextLineHash;
    columns = FIELD_DEFAULT_VALUE;
  }

  public NavigationInfo(@NotNull final RawJson.Position rawJsonPosition) {
    previousLine = (int) rawJsonPosition.hashPrev;
    currentLine = (int) rawJsonPosition.hashCurr;
    nextLine = (int) rawJsonPosition.hashNext;
    columns = FIELD_DEFAULT_VALUE;
  }

  public NavigationInfo(
    @Nullable final Long previousLine,
    @Nullable final Long currentLine,
    @Nullable final Long nextLine
  ) {
    // A null argument maps to 0, the value EMPTY holds, so a missing hash and a zero hash look the
    // same afterwards.
    this.previousLine = previousLine != null ? previousLine.intValue() : FIELD_DEFAULT_VALUE;
    this.currentLine = currentLine != null ? currentLine.intValue() : FIELD_DEFAULT_VALUE;
    this.nextLine = nextLine != null ? nextLine.intValue() : FIELD_DEFAULT_VALUE;
    columns = FIELD_DEFAULT_VALUE;
  }

  public NavigationInfo(final int previousLine, final int currentLine, final int nextLine) {
    this.previousLine = previousLine;
    this.currentLine  = currentLine;
    this.nextLine = nextLine;
    columns = FIELD_DEFAULT_VALUE;
  }

  public NavigationInfo(@NotNull String previousLine, @NotNull String currentLine, @NotNull String nextLine) {
    this.previousLine = Warning.getHashCodePVS(previousLine);
    this.currentLine = Warning.getHashCodePVS(currentLine);
    this.nextLine = Warning.getHashCodePVS(nextLine);
    columns = FIELD_DEFAULT_VALUE;
  }
}
