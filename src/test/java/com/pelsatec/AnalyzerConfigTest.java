/*
 * Tests the analyzer configuration in three areas. The first is how command-line, JSON-file and
 * global settings merge. The second is how enabled and disabled rule lists decide a rule, and the
 * third is the command line built to run the core as a child process. Each test starts from
 * AnalyzerConfig.blankConfig, fills it through picocli or direct fields, and checks the result.
 * Files go to a JUnit temporary directory.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.pelsatec.config.ConfigMerger;
import com.pelsatec.config.GlobalConfigService;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import picocli.CommandLine;

class AnalyzerConfigTest {

  /**
   * JUnit gives each test a fresh directory, so global and config files written in one test do not
   * carry over to another.
   */
  @TempDir
  Path dir;

  @Test
  void commandLineWinsOverConfigJsonWhichWinsOverGlobalConfig() throws Exception {
    String globalFile = dir.resolve("global.json").toString();
    AnalyzerConfig local = AnalyzerConfig.blankConfig();
    local.javaPath = "/global/java";
    local.jvmArguments = List.of("-Xmx1g");
    GlobalConfigService writer = new GlobalConfigService(globalFile);
    // The first sync reports a change, and after save a second service on the same file finds
    // nothing to change.
    assertTrue(writer.syncWithLocal(local));
    writer.save();
    assertFalse(new GlobalConfigService(globalFile).syncWithLocal(local));

    Path json = dir.resolve("config.json");
    // Uses unquoted keys and single quotes, which the lenient Gson below accepts.
    Files.writeString(json, "{threads: 2, 'output-type': 'xml', java: '/json/java', 'sourcetree-root': '/src'}");
    // Threads and output type are set both here and in the JSON file, so their results show which
    // source wins.
    AnalyzerConfig args = CommandLine.populateCommand(AnalyzerConfig.blankConfig(), "-j", "4", "-O", "text", "--cfg", json.toString());
    AnalyzerConfig jsonConfig;
    try (Reader reader = Files.newBufferedReader(json)) {
      jsonConfig = new GsonBuilder().setLenient().create().fromJson(reader, AnalyzerConfig.class);
    }

    AnalyzerConfig merged = AnalyzerConfig.blankConfig();
    // The argument order sets precedence: command line first, then the JSON file, then the global
    // config.
    ConfigMerger.merger(args, jsonConfig, new GlobalConfigService(globalFile).getAsAnalyzerConfig()).merge(merged);

    // 4 and "text" beat the JSON's 2 and "xml", "/json/java" beats the global "/global/java", and
    // the last two come from the only source that sets them.
    assertEquals(4, merged.threadsNum);
    assertEquals("text", merged.outputType);
    assertEquals("/json/java", merged.javaPath);
    assertEquals("/src", merged.sourceTreeRoot);
    assertEquals(List.of("-Xmx1g"), merged.jvmArguments);
  }

  @Test
  void enabledWarningsAdmitOnlyTheirRulesAndDisabledWarningsAlwaysWin() {
    AnalyzerConfig config = CommandLine.populateCommand(AnalyzerConfig.blankConfig(), "--disable", "V6001");
    config.normalize();
    // With no enabled list, every rule except the disabled V6001 passes.
    assertFalse(Utils.isRuleEnabled(config, "V6001"));
    assertTrue(Utils.isRuleEnabled(config, "V6002"));
    // Once the enabled list is non-empty, only its rules pass, so V6002 now fails, while V6001
    // stays off even though it is listed.
    config.enabledWarnings.addAll(Set.of("V6001", "V6003"));
    assertFalse(Utils.isRuleEnabled(config, "V6001"));
    assertFalse(Utils.isRuleEnabled(config, "V6002"));
    assertTrue(Utils.isRuleEnabled(config, "V6003"));
  }

  @Test
  void childCommandLineStartsThisJarOnATemporaryConfigFile() throws Exception {
    AnalyzerConfig config = AnalyzerConfig.blankConfig();
    config.projectPath = dir.toString();
    config.sources = Set.of(dir.resolve("A.java").toString());
    config.setUserName("user");
    config.setLicenseKey("KEY");
    config.isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess = true;
    config.normalize();
    config.createProjectDirectory();

    // Building this command also writes the temporary config file that is read back below.
    List<String> cmd = config.getCommandLineForRunJavaCoreWithTempCfgFileCreation();
    int jar = cmd.indexOf("-jar");
    // Between the java executable and -jar come exactly the stack size and the add-opens pair,
    // which the flag set above requires.
    assertEquals(List.of("-Xss64m", "--add-opens", PelsaTecInvoker.NEED_FOR_JAVA_CORE_ADD_OPENS_MODULE_JDK_FLAG_ARGUMENT), cmd.subList(1, jar));
    assertEquals(AnalyzerConfig.getJavaCoreExecutableJar(AnalyzerConfig.class).getPath(), cmd.get(jar + 1));

    // The arguments after the jar path are parsed as the child would parse them, and should name
    // only the temporary JSON file.
    AnalyzerConfig childArgs = CommandLine.populateCommand(AnalyzerConfig.blankConfig(), cmd.subList(jar + 2, cmd.size()).toArray(new String[0]));
    assertEquals(config.getPathForTempArgsConfigJsonFile(), childArgs.configFile);
    AnalyzerConfig child;
    try (Reader reader = Files.newBufferedReader(Path.of(childArgs.configFile))) {
      child = new GsonBuilder().setLenient().create().fromJson(reader, AnalyzerConfig.class);
    }
    // Sources, the licence key and the add-opens flag reach the child through that file, and its
    // launch mode is CORE.
    assertEquals(config.sources, child.sources);
    assertEquals("KEY", child.getLicenseKey());
    assertEquals(AnalyzerConfig.LaunchMode.CORE, child.launchMode);
    assertTrue(child.isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess);
  }
}
