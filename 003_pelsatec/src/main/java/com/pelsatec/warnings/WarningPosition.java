/*
 * Describes a source range within a file, checked once at construction and then read by
 * comparison, hashing and path resolution. The file path may begin with SOURCE_TREE_ROOT_MARK;
 * getFile turns such a path into a full one without changing the stored value. Two positions are
 * equal only when the file and all four coordinates match, and hashCode reads the same fields, so
 * equal positions hash alike.
 */
package com.pelsatec.warnings;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WarningPosition {
    public static final String SOURCE_TREE_ROOT_MARK = "|?|";

    /**
     * Path to the file; may start with SOURCE_TREE_ROOT_MARK.
     */
    @Nullable
    public String file;

    /**
     * Start line.
     */
    public final int line;
    /**
     * End line.
     */
    public final int endLine;

    /**
     * Start column.
     */
    public final int column;

    /**
     * End column.
     */
    public final int endColumn;

    @Nullable
    public NavigationInfo navigation = null;

    public WarningPosition(@Nullable String file, int line, int endLine, int column, int endColumn) {
        this.file = file;
        this.line = line;
        this.endLine = endLine;
        this.column = column;
        this.endColumn = endColumn;
        if (this.line <= 0 || this.endLine < this.line || this.column <= 0 || this.endColumn <= 0
                || (this.line == this.endLine && this.column > this.endColumn)) {
            throw new PelsaTecException("invalid source position");
        }
    }

    @Override
    public String toString() {
        if (this.file == null) {
            return "(unknown file)";
        } else {
            // Only the start line is printed, for example src/a.c:12.
            return this.file + ':' + this.line;
        }
    }

    @Override
    public int hashCode() {
        return (this.column | (this.endColumn * 10) | (this.line * 100) | (this.endLine * 1000)) ^ (this.file == null ? 0 : file.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WarningPosition)) return false;
        WarningPosition w2 = (WarningPosition) o;
        return Objects.equals(this.file, w2.file)
                && this.line == w2.line && this.endLine == w2.endLine
                && this.column == w2.column && this.endColumn == w2.endColumn;
    }

    /**
     * Allows to replace '|?|' prefixes with an absolute path.
     *
     * @param config Config with absolute path to whole source tree.
     * @return Full path to positions file.
     */
    @Nullable
    public String getFile(@NotNull AnalyzerConfig config) {
        if (this.file != null) {
            // sourceTreeRoot takes precedence, and projectPath is used only when it is null. For a
            // root of /home/p and a file of |?|/src/a.c, the mark is stripped and the result is
            // /home/p/src/a.c.
            String root = (config.sourceTreeRoot == null) ? config.projectPath : config.sourceTreeRoot;
            if (this.file.startsWith(SOURCE_TREE_ROOT_MARK)) {
                return root + this.file.substring(SOURCE_TREE_ROOT_MARK.length());
            } else {
                return this.file;
            }
        } else {
            return null;
        }
    }
}
