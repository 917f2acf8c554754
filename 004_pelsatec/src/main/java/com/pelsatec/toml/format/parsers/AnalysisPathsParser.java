/*
 * Turns "type=path" strings into include, exclude or invalid path objects, either one string at a
 * time or a whole list in order.
 */
package com.pelsatec.toml.format.parsers;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AnalysisPathsParser {
  public final static AnalysisPathsParser INSTANCE = new AnalysisPathsParser();

  private AnalysisPathsParser() {}

  @NotNull
  public AnalysisPath parse(@NotNull String analysisPath) {
    // Limit 2 keeps any further "=" inside the path, so "a=b=c" gives type "a" and path "b=c";
    // input without "=" is invalid as a whole.
    final String[] split = analysisPath.split("=", 2);
    if (split.length != 2) {
      return new InvalidAnalysisPath(analysisPath);
    }
    final String type = split[0];
    final String path = split[1];
    // A whitespace-only path is stored as just "type=", dropping the blanks.
    if (path.isBlank()) {
      return new InvalidAnalysisPath(type + "=");
    }
    if (type.equals(AnalysisPathType.INCLUDE.tomlValue)) {
      return new IncludePath(path);
    }
    if (type.equals(AnalysisPathType.EXCLUDE.tomlValue)) {
      return new ExcludePath(path);
    }
    return new InvalidAnalysisPath(type + "=" + path);
  }

  @NotNull
  public List<AnalysisPath> parse(@NotNull List<String> analysisPaths) {
    return analysisPaths.stream().map(this::parse).toList();
  }
}
