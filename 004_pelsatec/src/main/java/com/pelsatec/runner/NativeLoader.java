/*
 * Finds and loads the platform's native analysis library once per JVM. load guards with a static
 * flag that is set only after the library loads, so a failed search can be retried. run checks the
 * analyzer jar's folder, the working directory and three paths relative to the jar folder, adds a
 * platform subfolder to each, and loads the newest existing match.
 */
package com.pelsatec.runner;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLoader {

  private static final Logger logger = LoggerFactory.getLogger(NativeLoader.class);

  private static boolean isLoaded = false;

  private NativeLoader() {
  }

  private void run() {
    final String classpath = AnalyzerConfig.getJavaCoreExecutableJar(getClass()).getParent();
    String[] path = {
        classpath,
        ".",
        Paths.get(classpath, "..").toString(),
        Paths.get(classpath, "../../").toString(),
        Paths.get(classpath, "../../build").toString()
    };

    logger.info("********************************");
    logger.info("Native library search paths: ");
    Arrays.stream(path).forEach(logger::info);
    String nativePath;
    if (SystemUtils.IS_OS_MAC) {
      // On macOS, an architecture name containing arm64 or aarch64 selects the arm64 folder. Other
      // systems are split only into Windows and everything else.
      nativePath = (SystemUtils.OS_ARCH.contains("arm64") || SystemUtils.OS_ARCH.contains("aarch64")) ? "native/mac_arm64" : "native/mac";
    } else {
      nativePath = SystemUtils.IS_OS_WINDOWS ? "native/win" : "native/nix";
    }
    logger.info("Additional path: {}", nativePath);

    // mapLibraryName adds the platform prefix and suffix, for example libanalysis-core.so on Linux
    // or analysis-core.dll on Windows. The most recently modified candidate wins, and if none
    // exists the method throws.
    File f = Stream.of(
        path
    ).map(s -> Paths.get(
        s, nativePath,
        System.mapLibraryName("analysis-core")
    ).toString()
    ).map(File::new).filter(
        File::exists
    ).max(
        Comparator.comparingLong(File::lastModified)
    ).orElseThrow(() -> new PelsaTecException("Unable to locate native library"));

    logger.info("Native library found: {}", f.getAbsolutePath());
    logger.info("********************************");
    System.load(f.getAbsolutePath());
  }

  public static boolean isLoaded() {
    return isLoaded;
  }

  public static void load() {
    if (!isLoaded) {
      new NativeLoader().run();
      // Set only after run returns; if run throws, the flag stays false and the next call searches
      // again.
      isLoaded = true;
    }
  }
}
