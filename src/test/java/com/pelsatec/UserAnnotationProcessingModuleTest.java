/*
 * Checks that user annotation files can mark a method of the analysed code as a sink. annotate
 * builds a Spoon model of a small in-memory class, creates the analyzer's injector from a config
 * naming the given annotation files, runs the annotation processor over the model, and keeps the
 * injector's warning set and annotation service in fields for the assertions. method and file
 * assemble the JSON of such a file, so each test states only the attributes it needs.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.warnings.Warning;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtMethod;
import spoon.support.compiler.VirtualFile;

class UserAnnotationProcessingModuleTest {

  @TempDir
  Path project;

  /**
   * The injector's named 'warnings' set, where problems found in annotation files are reported.
   */
  private Set<Warning> warnings;
  /**
   * Answers which flags the processor attached to a call or declaration.
   */
  private AnnotationService service;

  private CtModel annotate(List<String> annotationFiles) {
    Launcher launcher = new Launcher();
    // No-classpath mode lets Spoon build the model from this source alone.
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile("package com.example;\n"
        + "class Db {\n"
        + "  void query(String sql, int limit) { }\n"
        + "  void use(String s) { query(s, 1); }\n"
        + "}\n", "Db.java"));
    CtModel model = launcher.buildModel();

    AnalyzerConfig config = AnalyzerConfig.defaultConfig();
    config.projectPath = project.toString();
    config.annotationFiles = annotationFiles;
    // normalize is called after the project path and files are set, so paths are worked out
    // against the temp project.
    config.normalize();
    Injector injector = Guice.createInjector(new AnalyzerModule(config));
    // Taken from the same injector that runs the processor below.
    warnings = injector.getInstance(Key.get(new TypeLiteral<Set<Warning>>() {}, Names.named("warnings")));
    injector.getInstance(AnnotationProcessor.class).annotateModel(model);
    service = injector.getInstance(AnnotationService.class);
    return model;
  }

  /**
   * One entry for com.example.Db.query(String, int), spread over three lines; the caller passes
   * the already quoted attributes, and the int parameter has no package.
   */
  private static String method(String attribute) {
    return "{ \"type\": \"method\", \"package\": \"com.example\", \"type_name\": \"Db\", \"method_name\": \"query\",\n"
        + "  \"params\": [ { \"package\": \"java.lang\", \"type_name\": \"String\" }, { \"type_name\": \"int\" } ],\n"
        + "  \"attributes\": [ " + attribute + " ] }";
  }

  /**
   * Two header lines, then the entries joined by a comma and a newline; with three lines per
   * entry, the second entry starts on the sixth line.
   */
  private static String file(String... annotations) {
    return "{ \"version\": 1, \"language\": \"java\",\n  \"annotations\": [\n" + String.join(",\n", annotations) + " ] }";
  }

  @Test
  void namedFileMakesAProjectMethodASinkWithoutASettingsFolder() throws Exception {
    // The file lives outside any settings folder and is found only because annotationFiles names
    // it.
    Path file = Files.writeString(project.resolve("db.json"), file(method("\"sql_injection_sink\"")));
    CtModel model = annotate(List.of(file.toString()));

    CtInvocation<?> call = model.getElements((CtInvocation<?> i) -> i.getExecutable().getSimpleName().equals("query")).get(0);
    CtMethod<?> declaration = model.getElements((CtMethod<?> m) -> m.getSimpleName().equals("query")).get(0);
    // The sink flag must be set both at the call site and on the declaration of query.
    assertTrue(service.getAnnotations(call).contains(FlagAnnotation.SQL_INJECTION_SINK));
    assertTrue(service.getAnnotations(declaration).contains(FlagAnnotation.SQL_INJECTION_SINK));
    // A valid file yields no warnings.
    assertTrue(warnings.isEmpty());
  }

  @Test
  void unknownAttributeIsV019AtItsEntryAndTheRestStillApplies() throws Exception {
    // A file named *.annotations.json in the project settings folder is read without being named
    // in the config.
    Path settings = Files.createDirectories(project.resolve(AnalyzerConfig.PROJECT_SETTINGS));
    Files.writeString(settings.resolve("db.annotations.json"),
        file(method("\"common_source\""), method("\"sql_injection_sink\", \"sql_sink\"")));
    // Only a file that does not exist is named, which adds a V019 of its own.
    CtModel model = annotate(List.of(project.resolve("missing.json").toString()));

    // Two warnings in all, one for sql_sink and one for missing.json; common_source is accepted.
    assertEquals(2, warnings.size());
    assertTrue(warnings.stream().allMatch(w -> w.code.equals(Warning.V019)));
    Warning attribute = warnings.stream().filter(w -> w.message.contains("sql_sink")).findFirst().orElseThrow();
    // The warning points at the line where the second entry starts, the sixth, rather than at its
    // attributes line.
    assertEquals(6, attribute.positions.get(0).line);
    assertTrue(warnings.stream().anyMatch(w -> w.message.contains("missing.json")));

    CtInvocation<?> call = model.getElements((CtInvocation<?> i) -> i.getExecutable().getSimpleName().equals("query")).get(0);
    // The valid attribute of the entry that held the unknown one still applies.
    assertTrue(service.getAnnotations(call).contains(FlagAnnotation.SQL_INJECTION_SINK));
  }
}
