/*
 * Exclude kind of valid analysis path. It reports EXCLUDE for TOML output and wraps a resolved
 * absolute candidate in the exclude variant of the normalized path type.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public non-sealed class ExcludePath extends ValidAnalysisPath {

  ExcludePath(@NotNull String analysisPath) {
    super(analysisPath);
  }

  @Override
  @NotNull
  public AnalysisPathType getAnalysisPathType() {
    return AnalysisPathType.EXCLUDE;
  }

  @Override
  @NotNull
  public AbsoluteNormalizedValidAnalysisPath createAbsoluteNormalizedValidAnalysisPath(
      @NotNull String absoluteNormalizePathCandidate) {
    return new AbsoluteNormalizedValidAnalysisPath.ExcludeAbsoluteNormalizedValidAnalysisPath(
        absoluteNormalizePathCandidate);
  }
}
