package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

/**
 * An include or exclude entry whose path was made absolute and normalized against the working
 * directory; masks stay as written.
 */
public sealed interface AbsoluteNormalizedValidAnalysisPath
        permits AbsoluteNormalizedValidAnalysisPath.IncludeAbsoluteNormalizedValidAnalysisPath,
        AbsoluteNormalizedValidAnalysisPath.ExcludeAbsoluteNormalizedValidAnalysisPath {
    @NotNull
    String getAnalysisPath();

    final class IncludeAbsoluteNormalizedValidAnalysisPath extends IncludePath implements AbsoluteNormalizedValidAnalysisPath {
        IncludeAbsoluteNormalizedValidAnalysisPath(@NotNull String analysisPath) {
            super(analysisPath);
        }
    }

    final class ExcludeAbsoluteNormalizedValidAnalysisPath extends ExcludePath implements AbsoluteNormalizedValidAnalysisPath {
        ExcludeAbsoluteNormalizedValidAnalysisPath(@NotNull String analysisPath) {
            super(analysisPath);
        }
    }
}
