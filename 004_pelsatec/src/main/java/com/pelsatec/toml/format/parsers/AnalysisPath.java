/*
 * Base for a parsed analysis path entry. It keeps the raw path text and leaves its TOML form to
 * the subclasses.
 */
package com.pelsatec.toml.format.parsers;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 2 разновидности: валидная (include/exclude) или невалидная.
 * Невалидная - это любая строка, не распознанная как валидный путь.
 */
public abstract sealed class AnalysisPath permits ValidAnalysisPath, InvalidAnalysisPath {

  @NotNull
  private final String analysisPath;

  @NotNull
  public String getAnalysisPath() {
    return analysisPath;
  }

  AnalysisPath(@NotNull String analysisPath) {
    this.analysisPath = analysisPath;
  }

  @NotNull
  public abstract String getTomlString();

  /**
   * Equality and hash use only the stored path text, so an include, exclude or invalid entry with
   * the same text compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof AnalysisPath that) {
      return Objects.equals(this.analysisPath, that.analysisPath);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.analysisPath);
  }
}
