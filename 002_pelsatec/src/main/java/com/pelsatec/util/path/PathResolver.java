package com.pelsatec.util.path;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves paths given in the configuration against the project path.
 */
public final class PathResolver {
  @NotNull
  private final String projectPath;

  private PathResolver(@NotNull String projectPath) {
    this.projectPath = projectPath;
  }

  @NotNull
  public static PathResolver forConfig(@NotNull AnalyzerConfig config) {
    return new PathResolver(config.projectPath);
  }

  /**
   * A relative path is taken below the project path; an absolute one stays as it is. The result
   * is canonical, with forward slashes.
   */
  @NotNull
  public String resolveAbsolutePath(@NotNull String path) {
    return Utils.absolutePath(projectPath, path);
  }
}
