/*
 * Checks how PelsaTecInvoker reads a child process: the licence status comes from the last JSON
 * line the child printed, and an exit code of 53 is either raised as an exception or handed back,
 * depending on whether the config marks the run as the re-launched core.
 */
package com.pelsatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PelsaTecInvokerTest {

  @Test
  void licenceCheckReadsTheLastJsonLineOfTheChild() {
    // Two JSON lines followed by a text line; the later JSON line, with valid false, must win over
    // the first.
    StringBuilder stdout = new StringBuilder()
        .append("{\"valid\":true}").append(System.lineSeparator())
        .append("{\"valid\":false}").append(System.lineSeparator())
        .append("Path to file with license information:").append(System.lineSeparator());
    PelsaTecInvoker.CheckLicenseInfoFromSeparateProcess info =
        PelsaTecInvoker.CheckLicenseInfoFromSeparateProcess.getCheckLicenseInfo(stdout, 0);
    assertFalse(info.valid);
  }

  @Test
  void reLaunchedAnalyzerHandsItsExitCodeOnWhileOtherCallersGetAnException(@TempDir Path dir) throws Exception {
    // A shell script given as the java binary; it ignores its arguments and exits with 53, and
    // needs execute permission to run.
    Path java = Files.writeString(dir.resolve("java"), "#!/bin/sh\nexit 53\n");
    Files.setPosixFilePermissions(java, PosixFilePermissions.fromString("rwx------"));
    Path global = Path.of(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH);
    AnalyzerConfig config = AnalyzerConfig.blankConfig();
    config.projectPath = dir.toString();
    config.javaPath = java.toString();
    try {
      // A plain caller gets the 53 as a PelsaTecException saying that warnings are detected.
      assertTrue(assertThrows(PelsaTecException.class, () -> PelsaTecInvoker.runAnalyzerCoreProcessWithEmptyJsonProject(config))
          .getMessage().contains("warnings are detected"));
      config.isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess = true;
      // With the re-launch flag set, the same exit code is returned unchanged.
      assertEquals(53, PelsaTecInvoker.runAnalyzerCoreProcess(line -> { }).run(JsonProject.EMPTY, config));
    } finally {
      // The global config at its fixed path is deleted, so nothing this test left there reaches
      // later tests.
      Files.deleteIfExists(global);
    }
  }
}
