/*
 * Include kind of valid analysis path. It reports INCLUDE for TOML output and wraps a resolved
 * absolute candidate in the include variant of the normalized path type.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public non-sealed class IncludePath extends ValidAnalysisPath {

  IncludePath(@NotNull String analysisPath) {
    super(analysisPath);
  }

  @Override
  @NotNull
  public AnalysisPathType getAnalysisPathType() {
    return AnalysisPathType.INCLUDE;
  }

  @Override
  @NotNull
  public AbsoluteNormalizedValidAnalysisPath createAbsoluteNormalizedValidAnalysisPath(
      @NotNull String absoluteNormalizePathCandidate) {
    return new AbsoluteNormalizedValidAnalysisPath.IncludeAbsoluteNormalizedValidAnalysisPath(
        absoluteNormalizePathCandidate);
  }
}
