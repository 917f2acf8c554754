/*
 * Base for include and exclude path entries. It writes them as "type=path" and turns a possibly
 * relative path into an absolute candidate. getAbsoluteNormalizedPathCandidate does the resolving
 * and then calls createAbsoluteNormalizedValidAnalysisPath, so each subclass decides only which
 * wrapper type holds the result.
 */
package com.pelsatec.toml.format.parsers;

import com.pelsatec.toml.TomlValueToStringConverter;
import com.pelsatec.toml.format.TomlToJavaObjectSerializableSettings;
import com.pelsatec.toml.format.pathfilters.PathFilterInterpreter;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public abstract sealed class ValidAnalysisPath extends AnalysisPath
    implements TomlValueToStringConverter
    permits IncludePath, ExcludePath {

  @NotNull
  public static String createTomlString(
      @NotNull AnalysisPathType analysisPathType,
      @NotNull String analysisPath) {
    // No escaping is applied, so a path containing "=" is written as is; the parser splits only at
    // the first "=" and reads it back unchanged.
    return analysisPathType.tomlValue + "=" + analysisPath;
  }

  ValidAnalysisPath(@NotNull String analysisPath) {
    super(analysisPath);
  }

  @NotNull
  public abstract AnalysisPathType getAnalysisPathType();

  @Override
  @NotNull
  public String getTomlString() {
    return createTomlString(getAnalysisPathType(), getAnalysisPath());
  }

  @Override
  @NotNull
  public String toString() {
    return getTomlString();
  }

  @NotNull
  public abstract AbsoluteNormalizedValidAnalysisPath createAbsoluteNormalizedValidAnalysisPath(
      @NotNull String absoluteNormalizePathCandidate);

  /**
   * Абсолютный путь или маска используются как есть. Относительный путь разрешается
   * относительно директории через {@link Path#resolve(String)}; если это не получилось,
   * используется обычная строковая конкатенация.
   */
  @NotNull
  public AbsoluteNormalizedValidAnalysisPath getAbsoluteNormalizedPathCandidate(
      @NotNull Path directory) {
    final String analysisPath = getAnalysisPath();
    String absoluteNormalizePathCandidate;
    if (TomlToJavaObjectSerializableSettings.startedWithGlobPatternSpecialCharacter(analysisPath)
        || TomlToJavaObjectSerializableSettings.isAbsolutePathOrPathMask(analysisPath)) {
      absoluteNormalizePathCandidate = analysisPath;
    } else {
      try {
        // For directory /proj and entry "src/../lib/" this gives /proj/lib. If the check below
        // treats the entry as a directory, the separator is appended again, giving /proj/lib/.
        absoluteNormalizePathCandidate = directory.resolve(analysisPath).normalize().toString();
        // Path.normalize drops a trailing separator, which is what marks a directory entry.
        if (PathFilterInterpreter.isExplicitDirectoryPath(analysisPath)) {
          absoluteNormalizePathCandidate += File.separator;
        }
      } catch (InvalidPathException ignored) {
        // Fallback for text that is not a legal path on this platform: it is joined to the
        // directory without normalizing, so any dot segments stay in place.
        absoluteNormalizePathCandidate = directory + File.separator + analysisPath;
      }
    }
    return createAbsoluteNormalizedValidAnalysisPath(absoluteNormalizePathCandidate);
  }
}
