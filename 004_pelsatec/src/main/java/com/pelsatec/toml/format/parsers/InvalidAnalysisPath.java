/*
 * Holds a path entry the parser could not accept and writes it back unchanged as both its TOML and
 * its text form.
 */
package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

public final class InvalidAnalysisPath extends AnalysisPath {

  InvalidAnalysisPath(@NotNull String analysisPath) {
    super(analysisPath);
  }

  @Override
  @NotNull
  public String getTomlString() {
    return getAnalysisPath();
  }

  @Override
  @NotNull
  public String toString() {
    return getTomlString();
  }
}
