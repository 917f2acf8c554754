/*
 * Writes small source trees into a per-test temporary directory and checks how the two project
 * evaluators turn an analyzer configuration into modules. The basic evaluator builds one module
 * from the given source roots plus an extra classpath entry. The JSON evaluator builds one module
 * per entry of a project file. The helpers write files, parse command-line options into a
 * normalized AnalyzerConfig, and read file and type names from a module so that the assertions do
 * not depend on the temporary path.
 */
package com.pelsatec.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.JsonModule;
import com.pelsatec.JsonProject;
import com.pelsatec.PelsaTecException;
import com.pelsatec.runner.AnalyzerProgress;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import picocli.CommandLine;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtType;

class ProjectEvaluatorTest {

  /**
   * JUnit injects a fresh directory for each test and removes it afterwards. Every path in the
   * tests resolves against it.
   */
  @TempDir
  Path dir;

  /**
   * The parent directories are created first because Files.writeString does not create them.
   */
  static File write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text).toFile();
  }

  /**
   * Options are parsed by picocli into a blank config, and normalize runs before the config
   * reaches an evaluator.
   */
  static AnalyzerConfig config(String... args) {
    AnalyzerConfig config = CommandLine.populateCommand(AnalyzerConfig.blankConfig(), args);
    config.normalize();
    return config;
  }

  /**
   * Collects the qualified names of every type in the module's Spoon model, including types that
   * come from other source roots of the module.
   */
  static Set<String> typeNames(Module module) {
    return module.getModel().getAllTypes().stream().map(CtType::getQualifiedName).collect(Collectors.toSet());
  }

  /**
   * Keeps only bare file names, so the expected sets do not depend on where the temporary
   * directory lives.
   */
  static Set<String> fileNames(Module module) {
    return module.getSourceFilesForAnalysis().stream().map(File::getName).collect(Collectors.toSet());
  }

  @Test
  void sourcesProjectIsOneModuleOfTheSourcesWithTheClasspath() throws Exception {
    // App declares a field of type Gson, which can only resolve through the classpath entry passed
    // with -e.
    write(dir.resolve("src/a/App.java"), "package a;\npublic class App { com.google.gson.Gson gson; }\n");
    // The test expects run, which carries a JUnit @Test annotation, to be categorised as TEST,
    // while App's field is MAIN.
    write(dir.resolve("src/a/AppTest.java"), "package a;\nclass AppTest { @org.junit.Test void run() {} }\n");
    // Finds the jar or class directory that Gson was loaded from in this JVM.
    String gsonJar = new File(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();

    AnalyzerConfig config = config("-p", dir.toString(), "-s", dir.resolve("src").toString(), "-e", gsonJar);
    Project project = new BasicProjectEvaluator().evaluate(config, AnalyzerProgress.getInstance());

    assertEquals(1, project.getModules().size());
    Module module = project.getModules().get(0);
    // The single module is expected to be named after the project directory.
    assertEquals(dir.toFile().getName(), module.getName());
    assertEquals(Set.of("App.java", "AppTest.java"), fileNames(module));
    assertEquals(Set.of("a.App", "a.AppTest"), typeNames(module));
    CtClass<?> app = module.getModel().filterChildren((CtClass<?> c) -> c.getSimpleName().equals("App")).first();
    // A non-empty toJson lookup shows that the field's type was resolved with its real members
    // from the classpath entry.
    assertFalse(app.getField("gson").getType().getTypeDeclaration().getMethodsByName("toJson").isEmpty());
    assertEquals(SourceCategory.MAIN, module.resolveSourceCategory(app.getField("gson")));
    CtMethod<?> test = module.getModel().filterChildren((CtMethod<?> m) -> m.getSimpleName().equals("run")).first();
    assertEquals(SourceCategory.TEST, module.resolveSourceCategory(test));
  }

  @Test
  void jsonProjectHasOneModuleForEachEntryOfTheProjectFile() throws Exception {
    write(dir.resolve("core/src/c/Core.java"), "package c;\npublic class Core {}\n");
    // Web extends c.Core, so the web module below lists core's source root as well as its own.
    write(dir.resolve("web/src/w/Web.java"), "package w;\npublic class Web extends c.Core {}\n");
    String core = dir.resolve("core/src").toString();
    JsonProject jsonProject = new JsonProject();
    // Each entry gives a module name, the project directory, the module's source roots and an
    // empty set.
    jsonProject.modules.add(new JsonModule("core", dir.toString(), Set.of(core), Set.of()));
    jsonProject.modules.add(new JsonModule("web", dir.toString(), Set.of(dir.resolve("web/src").toString(), core), Set.of()));
    // The project file is written under JsonProject.FILENAME in the project directory, where the
    // evaluator is given it through -p.
    write(dir.resolve(JsonProject.FILENAME), new Gson().toJson(jsonProject));

    Project project = new JsonEvaluator().evaluate(config("-t", "json", "-p", dir.toString()), AnalyzerProgress.getInstance());

    List<Module> modules = project.getModules();
    // Module order follows the order of the entries in the project file.
    assertEquals(List.of("core", "web"), modules.stream().map(Module::getName).collect(Collectors.toList()));
    assertEquals(Set.of("Core.java"), fileNames(modules.get(0)));
    // Web.java is the only file analysed for web, even though its model also holds c.Core from
    // core's shared root.
    assertEquals(Set.of("Web.java"), fileNames(modules.get(1)));
    assertEquals(Set.of("c.Core", "w.Web"), typeNames(modules.get(1)));

    // The core directory has no project file, so evaluating it must throw PelsaTecException.
    AnalyzerConfig withoutProjectFile = config("-t", "json", "-p", dir.resolve("core").toString());
    assertThrows(PelsaTecException.class, () -> new JsonEvaluator().evaluate(withoutProjectFile, AnalyzerProgress.getInstance()));
  }
}
