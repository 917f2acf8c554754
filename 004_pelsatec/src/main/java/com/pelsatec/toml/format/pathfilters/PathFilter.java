/*
 * Each filter here maps a path to a three-way verdict: it returns its own configured State when
 * the path matches and PASSTHRU otherwise, so that another filter can decide. There are three
 * kinds: a directory subtree, one exact regular file, and a glob pattern. Because PathFilter
 * extends Function<Path, State>, a list of these can be handed straight to RecursiveFilterAdapter,
 * which asks them in order. The directory and file kinds check the file system for the exact path,
 * while the glob kind only compares text.
 */
package com.pelsatec.toml.format.pathfilters;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public interface PathFilter extends Function<Path, State> {

    @NotNull
    State test(@NotNull Path path);

    @Override
    @NotNull
    default State apply(@NotNull Path path) {
        return test(path);
    }

    record DirectoryPathFilter(@NotNull Path directory, @NotNull State state) implements PathFilter {
        @Override
        @NotNull
        public State test(@NotNull Path path) {
            // The directory itself matches only if it exists on disk as a directory, but any
            // deeper path under it matches even if it does not exist. startsWith compares whole
            // name elements, so /a/bc is not under /a/b. For example, with directory /usr/local
            // and path /usr/local/include/x.h, the name counts are 4 > 2 and the prefix holds, so
            // the result is state.
            return (directory.equals(path) && Files.isDirectory(path)) || (path.getNameCount() > directory.getNameCount() && path.startsWith(directory)) ?
                    state :
                    State.PASSTHRU;
        }
    }

    record RegularFilePathFilter(@NotNull Path file, @NotNull State state) implements PathFilter {
        @Override
        @NotNull
        public State test(@NotNull Path path) {
            // The path must equal the stored path exactly and must exist as a regular file at the
            // time of the call. A directory with the same path gives PASSTHRU.
            return file.equals(path) && Files.isRegularFile(path) ?
                    state :
                    State.PASSTHRU;
        }
    }

    record GlobPathFilter(@NotNull PathMatcher matcher, @NotNull State state) implements PathFilter {

        // Java Path separators:  '/'     '\'
        // Glob path separators:            '/'

        @NotNull
        public static final String NORMALIZED_PATH_PARTS_SEPARATOR = "/";
        @NotNull
        private static final String GLOB_PREFIX = "glob:";
        @NotNull
        private static final String TWO_STARS = "**";
        @NotNull
        private static final Pattern STARS = Pattern.compile("\\*+");

        /**
         * The pattern is normalized into a default-file-system PathMatcher once, here, so test
         * only runs the matcher.
         */
        GlobPathFilter(@NotNull String pattern, @NotNull State state) {
            this(getMatcher(pattern), state);
        }

        /**
         * Interpreter code also calls this to decide whether a raw setting is a glob.
         */
        public static boolean startsWithGlobPrefix(@NotNull String s) {
            return s.startsWith(GLOB_PREFIX);
        }

        @NotNull
        private static PathMatcher getMatcher(@NotNull String pattern) {
            // On Windows, backslashes are turned into '/' so that the pattern uses the glob
            // separator.
            String patternWithOnlyForwardSlash =
                    File.separatorChar == '\\' ?
                            pattern.replace("\\", NORMALIZED_PATH_PARTS_SEPARATOR) :
                            pattern;

            // [*]+ -> **
            String patternWithOnlyForwardSlashAndOnlyTwoStarCharsInARow =
                STARS.matcher(patternWithOnlyForwardSlash).replaceAll(TWO_STARS);

            // ** в конце, если указана явная директория. Например, при указании /usr/local/include/ мы неявно указываем /usr/local/include/**
            String normalizedWithTwoStarInEndIfExplicitDirectory =
                    patternWithOnlyForwardSlashAndOnlyTwoStarCharsInARow.endsWith(NORMALIZED_PATH_PARTS_SEPARATOR) ?
                    patternWithOnlyForwardSlashAndOnlyTwoStarCharsInARow + TWO_STARS :
                    patternWithOnlyForwardSlashAndOnlyTwoStarCharsInARow;

            return FileSystems
                    .getDefault()
                    .getPathMatcher(
                            startsWithGlobPrefix(normalizedWithTwoStarInEndIfExplicitDirectory) ?
                                    normalizedWithTwoStarInEndIfExplicitDirectory :
                                    GLOB_PREFIX + normalizedWithTwoStarInEndIfExplicitDirectory
                    );
        }

        @Override
        @NotNull
        public State test(@NotNull Path path) {
            // The path is matched exactly as given, without normalizing it first.
            return matcher.matches(path) ? state : State.PASSTHRU;
        }
    }
}
