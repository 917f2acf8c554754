/*
 * Holds an immutable source range for a warning: an optional file path with surrounding whitespace
 * trimmed, a 1-based start and end line and column, and optional navigation info. The public
 * constructor rejects ranges that run backwards, while INVALID_POSITION uses a private constructor
 * that skips that check. Equality and hashing use the file and coordinates but ignore navigation.
 */
package com.pelsatec.warnings;

import com.pelsatec.PelsaTecException;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WarningPosition {
  public static final String SOURCE_TREE_ROOT_MARK = "|?|";

  @Nullable
  public final String file;

  public final int line, endLine;
  public final int column, endColumn;

  public static final WarningPosition DEFAULT = new WarningPosition(null, 1, 1, 1, 1, null);
  public static final WarningPosition INVALID_POSITION = new WarningPosition();

  @Nullable
  public final NavigationInfo navigation;

  /**
   * Skips validation, so these -1 coordinates can exist only in this shared instance.
   */
  private WarningPosition() {
    this.file = null;
    this.line = -1;
    this.endLine = -1;
    this.column = -1;
    this.endColumn = -1;
    this.navigation = null;
  }

  public WarningPosition(@Nullable String file,
                         int line, int endLine,
                         int column, int endColumn,
                         @Nullable NavigationInfo navigation) {
    // A null file stays null after trimming, so toString reports it as unknown.
    this.file = StringUtils.trim(file);
    this.line = line;
    this.endLine = endLine;
    this.column = column;
    this.endColumn = endColumn;
    this.navigation = navigation;

    if(this.line <= 0
        || this.endLine < this.line
        || this.column <= 0
        || this.endColumn <= 0
        || (this.line == this.endLine && this.column > this.endColumn)
    )
      throw new PelsaTecException("Invalid source file position");
  }

  @Override
  public String toString() {
    if(file == null)
      return "(unknown file)";
    else
      return file + ":" + line;
  }

  @Override
  public int hashCode() {
    // ORing the scaled coordinates lets distinct positions share a hash, and equals separates
    // them; navigation is left out, as in equals.
    return (this.column
            | this.endColumn * 10
            | this.line * 100
            | this.endLine * 1000)
            ^ (this.file == null ? 0 : this.file.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if( ! (obj instanceof WarningPosition)) return false;

    final WarningPosition wp = (WarningPosition)obj;

    return Objects.equals(file, wp.file)
        && line == wp.line
        && endLine == wp.endLine
        && column == wp.column
        && endColumn == wp.endColumn;
  }

  /**
   * Compares only start and end lines, not columns; two null files count as the same file, but one
   * null file never matches.
   */
  public boolean isOnSameLine(@NotNull final WarningPosition wp) {
    final boolean onSameLine = this.line == wp.line && this.endLine == wp.endLine;
    if(this.file == null && wp.file == null)
      return onSameLine;
    else
      return this.file != null && this.file.equals(wp.file) && onSameLine;
  }
}
