/*
 * Holds the analyzer configuration, the project name and its modules, together with the set of
 * files shared by all modules. Each module's constructor adds its files to that set, so a file is
 * claimed only once. The getters return the live collections.
 */
package com.pelsatec.projects;

import com.pelsatec.AnalyzerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Project {

  private final List<Module> modules = new ArrayList<>();

  private final Set<File> uniqueFiles = new HashSet<>();

  private final AnalyzerConfig config;

  private final String name;

  public Project(@NotNull String name, @NotNull AnalyzerConfig config) {
    this.name = name;
    this.config = config;
  }

  @NotNull
  public Set<File> getUniqueFiles() {
    return uniqueFiles;
  }

  @NotNull
  public List<Module> getModules() {
    return modules;
  }

  public void addModule(@NotNull Module module) {
    modules.add(module);
  }

  public @NotNull AnalyzerConfig getConfig() {
    return config;
  }

  public @NotNull String getName() {
    return name;
  }

}
