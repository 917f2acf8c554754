/*
 * Contract that builds a Project from the analyzer configuration, given a progress tracker.
 */
package com.pelsatec.projects;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.runner.AnalyzerProgress;

import org.jetbrains.annotations.NotNull;

public interface ProjectEvaluator {

  @NotNull
  Project evaluate(@NotNull AnalyzerConfig config, @NotNull AnalyzerProgress progress);

}
