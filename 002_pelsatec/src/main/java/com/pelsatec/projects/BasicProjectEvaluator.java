package com.pelsatec.projects;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;
import com.pelsatec.runner.AnalyzerProgress;

import org.jetbrains.annotations.NotNull;

/**
 * Project type "sources": one module, named after the project folder, of the sources and the
 * classpath given in the configuration. Test sources are told apart by the heuristic.
 */
public class BasicProjectEvaluator implements ProjectEvaluator {

  @Override
  @NotNull
  public Project evaluate(@NotNull AnalyzerConfig config, @NotNull AnalyzerProgress progress) {
    String name = Utils.getFileName(config.projectPath);
    Project project = new Project(name, config);
    project.addModule(new Module(project, name, config.sources, null, config.externals, null));
    return project;
  }
}
