/*
 * Builds the project from the JSON project file: the file is parsed leniently with Gson, a read or
 * parse failure becomes a PelsaTecException naming the file, and each listed module is added with
 * a cancellation check before it.
 */
package com.pelsatec.projects;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.JsonModule;
import com.pelsatec.JsonProject;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;
import com.pelsatec.runner.AnalyzerProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Project type "json": one module per entry of the project file that a build plug-in or the IDE
 * wrote to JsonProject.FILENAME below the project path.
 */
public class JsonEvaluator implements ProjectEvaluator {

  @Override
  @NotNull
  public Project evaluate(@NotNull AnalyzerConfig config, @NotNull AnalyzerProgress progress) {
    String jsonPath = Utils.absolutePath(config.projectPath, JsonProject.FILENAME);
    JsonProject jsonProject;
    try (BufferedReader reader = Files.newBufferedReader(Paths.get(jsonPath), StandardCharsets.UTF_8)) {
      // Gson returns null for an empty file instead of throwing.
      jsonProject = new GsonBuilder().setLenient().create().fromJson(reader, JsonProject.class);
    } catch (IOException | JsonParseException e) {
      throw new PelsaTecException("unable to read project file " + jsonPath, e);
    }
    Project project = new Project(Utils.getFileName(config.projectPath), config);
    // An empty file therefore gives a project with no modules.
    if (jsonProject != null) {
      for (JsonModule module : jsonProject.modules) {
        // Lets a cancelled run stop between two modules.
        progress.ensureNotCancelled();
        project.addModule(new Module(project, module.name, module.sources, null, module.classpath, null));
      }
    }
    return project;
  }
}
