/*
 * Each parsed include or exclude analysis path becomes one PathFilter: includes give ENABLE and
 * excludes give DISABLE. A string is treated as a glob when it has the "glob:" prefix, contains
 * '*' or '?', or cannot be parsed as a Path. Otherwise a trailing separator makes it a directory
 * filter, and anything else becomes an exact regular-file filter.
 */
package com.pelsatec.toml.format.pathfilters;

import com.pelsatec.toml.format.parsers.AbsoluteNormalizedValidAnalysisPath;
import com.pelsatec.toml.format.parsers.ExcludePath;
import com.pelsatec.toml.format.parsers.IncludePath;
import com.pelsatec.toml.format.parsers.ValidAnalysisPath;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class PathFilterInterpreter {

    @NotNull
    public PathFilter interpret(@NotNull AbsoluteNormalizedValidAnalysisPath absoluteNormalizedValidAnalysisPath) {
        State state = getState(absoluteNormalizedValidAnalysisPath);
        String analysisPath = absoluteNormalizedValidAnalysisPath.getAnalysisPath();
        if (isGlob(analysisPath)) {
            return new PathFilter.GlobPathFilter(analysisPath, state);
        }
        else {
            Path absoluteNormalizedPath;
            try {
                // normalize removes "." and ".." segments and drops any trailing separator. For
                // this reason the directory check below inspects the raw string, not this Path.
                absoluteNormalizedPath = Path.of(analysisPath).normalize();
            } catch (InvalidPathException ignored) {
                // Не является корректным путём, обрабатываем как glob
                return new PathFilter.GlobPathFilter(analysisPath, state);
            }

            if (isExplicitDirectoryPath(analysisPath)) {
                return new PathFilter.DirectoryPathFilter(absoluteNormalizedPath, state);
            }
            else {
                return new PathFilter.RegularFilePathFilter(absoluteNormalizedPath, state);
            }
        }
    }

    @NotNull
    private static State getState(@NotNull AbsoluteNormalizedValidAnalysisPath absoluteNormalizedValidAnalysisPath) {
        if (absoluteNormalizedValidAnalysisPath instanceof IncludePath) {
            return State.ENABLE;
        }
        else if (absoluteNormalizedValidAnalysisPath instanceof ExcludePath) {
            return State.DISABLE;
        }
        else {
            // Any other subtype of ValidAnalysisPath is rejected, so a new subtype must be given
            // its own branch here.
            throw new IllegalArgumentException(String.format("It is not taken into account that class '%s' is inherited from class '%s'", absoluteNormalizedValidAnalysisPath.getClass().getName(), ValidAnalysisPath.class.getName()));
        }
    }

    private static boolean isGlob(@NotNull String pathOrPathMask) {
        return PathFilter.GlobPathFilter.startsWithGlobPrefix(pathOrPathMask) || pathOrPathMask.contains("*") || pathOrPathMask.contains("?");
    }

    /**
     * On Windows both '\' and '/' mark a directory, so "C:\src\" and "C:/src/" both qualify.
     * Elsewhere only '/' counts.
     */
    public static boolean isExplicitDirectoryPath(@NotNull String pathOrPathMask){
        // Если заканчивается на /, то директория, а не файл.
        return
                pathOrPathMask.endsWith(File.separator) || (File.separatorChar == '\\' && pathOrPathMask.endsWith("/"));
    }
}
