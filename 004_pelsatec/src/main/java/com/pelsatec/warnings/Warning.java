/*
 * Holds one analyzer diagnostic: a code, a level, a message, source positions, and optional CWE,
 * SAST id, projects, flags and stack trace. Two constructors turn raw JSON records into this
 * shape. One reads the older positions/lines layout and the other the newer
 * sourceLocations/regions layout, and both check positions only for license codes or codes that
 * map to a known group. Other constructors and static factories build internal failure and notice
 * warnings; the Throwable constructor picks the code from the exception type. Setters return this
 * so calls can be chained, and static helpers hash or normalise source lines for comparison.
 */
package com.pelsatec.warnings;

import com.google.common.base.Strings;
import com.pelsatec.PelsaTecAnalyzerFailedException;
import com.pelsatec.PelsaTecCoreStartupException;
import com.pelsatec.PelsaTecEmptyLicenseException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.PelsaTecLicenseException;
import com.pelsatec.PelsaTecTimeoutException;
import com.pelsatec.WarningGroup;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fields are public and mutable; the builder-style methods below change this instance in place and
 * return it rather than a copy.
 */
public final class Warning {
  public static final String ERROR_INFO_FIELD_SEPARATOR = "<#~>";
  public static final char RAW_FILE_LINES_SEPARATOR = (char) 0;

  public static final String ERROR_CODE_RENEW = "Renew";
  public static final String ERROR_CODE_UPDATE = "Update";
  public static final String ERROR_CODE_TRIAL = "Trial";

  public static final String V019 = "V019";
  public static final String V061 = "V061";
  public static final String V062 = "V062";
  public static final String V063 = "V063";
  public static final String V064 = "V064";
  public static final String V065 = "V065";
  public static final String V066 = "V066";

  /**
   * The six internal failure codes, V061 through V066, wrapped so callers cannot add or remove
   * entries.
   */
  public static final List<String> JAVA_FAILS_WARNINGS_ERROR_CODES = Collections.unmodifiableList(
      Arrays.asList(V061, V062, V063, V064, V065, V066)
  );

  /**
   * Built with the three-argument constructor, so the code is empty and, because INVALID_POSITION
   * is filtered out, the positions list starts empty.
   */
  public static final Warning NO_ISSUES = new Warning(
      "",
      "Congratulations! PVS-Studio has not found any issues in your source code!",
      WarningLevel.LEVEL_1
  );
  public static final Warning NO_SOURCES_FOUND = new Warning("", "No sources were found.", WarningLevel.LEVEL_1);

  @NotNull
  public String code = "";
  @Nullable
  public Integer cwe = null;
  @Nullable
  public String sastId = null;
  @NotNull
  public WarningLevel level = WarningLevel.LEVEL_0;
  @NotNull
  public List<WarningPosition> positions = new ArrayList<>();
  @NotNull
  public String message = "";
  /**
   * Stays null until addStacktrace runs; the Throwable constructor and ruleExceptionWarning are
   * the paths here that fill it.
   */
  @Nullable
  public List<String> stacktrace;
  @Nullable
  public List<String> projects = null;
  @Nullable
  public Boolean favorite = null;
  @Nullable
  public Boolean falseAlarm = null;
  @Nullable
  public List<String> analyzedSourceFiles = null;

  /**
   * Compares every field except projects and analyzedSourceFiles; since code and positions are
   * both compared, equal warnings also get equal hashCode values.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Warning)) {
      return false;
    }
    Warning other = (Warning) o;
    return Objects.equals(cwe, other.cwe) && code.equals(other.code) && Objects.equals(sastId, other.sastId)
        && level == other.level && positions.equals(other.positions)
        && message.equals(other.message) && Objects.equals(stacktrace, other.stacktrace)
        && Objects.equals(favorite, other.favorite) && Objects.equals(falseAlarm, other.falseAlarm);
  }

  /**
   * Uses only the code and the first position, or the constant 1 when there are none. Warnings
   * that differ in later positions, level or flags can therefore collide, and equals still tells
   * them apart.
   */
  @Override
  public int hashCode() {
    // the message is deliberately left out of the hash
    return Objects.hash(
        code,
        positions.isEmpty() ? 1 : positions.get(0)
    );
  }

  /**
   * Reads the newer record layout, where each source location carries a file and one or more
   * regions with optional line and column bounds.
   */
  public Warning(@NotNull RawJsonVersion2 rawJson) {
    code = rawJson.code;
    this.message = rawJson.message;

    if (rawJson.falseAlarm != null) {
      falseAlarm = rawJson.falseAlarm;
    }

    if (rawJson.cwe != null) {
      cwe = rawJson.cwe;
    }

    // A blank SAST id leaves sastId null; any other value is stored trimmed, so " 12 " becomes
    // "12".
    if (StringUtils.isNotBlank(rawJson.sastId)) {
      sastId = rawJson.sastId.trim();
    }

    if (rawJson.projects != null) {
      // Splits on commas without trimming, so "a, b" yields ["a", " b"]; the list is copied so it
      // can be resized later.
      projects = new ArrayList<>(Arrays.asList(rawJson.projects.split(",")));
    }

    if (rawJson.analyzedSourceFiles != null) {
      analyzedSourceFiles = Arrays.asList(rawJson.analyzedSourceFiles);
    }

    // Levels 1 to 3 map directly; any other number, such as 0 or 7, falls back to LEVEL_0.
    switch (rawJson.level) {
      case 1:
        level = WarningLevel.LEVEL_1;
        break;
      case 2:
        level = WarningLevel.LEVEL_2;
        break;
      case 3:
        level = WarningLevel.LEVEL_3;
        break;
      default:
        level = WarningLevel.LEVEL_0;
        break;
    }

    // Matched case-insensitively here, so "renew" also counts, while getVivaUrl compares exactly.
    final boolean codeNotNumber = code.equalsIgnoreCase(ERROR_CODE_RENEW) || code.equalsIgnoreCase(ERROR_CODE_UPDATE)
        || code.equalsIgnoreCase(ERROR_CODE_TRIAL);
    // getCode needs an uppercase V followed by digits: "V6008" gives 6008, and "Renew" gives
    // empty, which becomes UNKNOWN.
    final Optional<Integer> opCode = getCode();
    WarningGroup warningGroup;
    if (opCode.isPresent()) {
      warningGroup = WarningGroup.byCode(opCode.get());
    } else {
      warningGroup = WarningGroup.UNKNOWN;
    }

    // Positions are read only for license/update codes or codes that map to a known group; any
    // other code keeps an empty positions list.
    if (codeNotNumber || warningGroup != WarningGroup.UNKNOWN) {
      // V004 stops here, keeping the fields copied above but no positions.
      if ("V004".equals(code)) {
        return;
      }
      // Only the FAILS group may have no locations; for every other accepted code an empty array
      // is rejected.
      if (warningGroup != WarningGroup.FAILS && rawJson.sourceLocations.length == 0) {
        throw new PelsaTecException("'sourceLocations' for a warning cannot be empty");
      }
      for (RawJsonVersion2.SourceLocation sourceLocation : rawJson.sourceLocations) {
        String filePath = sourceLocation.filePath;
        if (filePath == null) {
          throw new PelsaTecException("Invalid 'sourceLocations', 'file' is null");
        }

        RawJsonVersion2.SourceLocation.Region[] sourceLocationRegions = sourceLocation.regions;
        if (sourceLocationRegions == null || sourceLocationRegions.length == 0) {
          throw new PelsaTecException("'regions' for a 'sourceLocations' cannot be empty");
        }
        for (RawJsonVersion2.SourceLocation.Region sourceLocationRegion : sourceLocationRegions) {
          Integer startLine = sourceLocationRegion.startLine;
          Integer endLine = sourceLocationRegion.endLine;
          final int correctStartLine, correctEndLine;
          // Missing or non-positive bounds are repaired. If only one side is given it is copied to
          // the other, so startLine 12 with no endLine gives 12..12. A value of 0 or less is
          // replaced by the matching DEFAULT field.
          if (startLine != null && endLine != null) {
            correctStartLine = startLine > 0 ? startLine : WarningPosition.DEFAULT.line;
            correctEndLine = endLine > 0 ? endLine : WarningPosition.DEFAULT.endLine;
          } else if (startLine != null) {
            correctStartLine = startLine > 0 ? startLine : WarningPosition.DEFAULT.line;
            correctEndLine = correctStartLine;
          } else if (endLine != null) {
            correctEndLine = endLine > 0 ? endLine : WarningPosition.DEFAULT.endLine;
            correctStartLine = correctEndLine;
          } else {
            correctStartLine = WarningPosition.DEFAULT.line;
            correctEndLine = WarningPosition.DEFAULT.endLine;
          }

          Integer startColumn = sourceLocationRegion.startColumn;
          Integer endColumn = sourceLocationRegion.endColumn;
          final int correctStartColumn, correctEndColumn;
          // Columns follow the same rules as lines, using the DEFAULT column fields.
          if (startColumn != null && endColumn != null) {
            correctStartColumn = startColumn > 0 ? startColumn : WarningPosition.DEFAULT.column;
            correctEndColumn = endColumn > 0 ? endColumn : WarningPosition.DEFAULT.endColumn;
          } else if (startColumn != null) {
            correctStartColumn = startColumn > 0 ? startColumn : WarningPosition.DEFAULT.column;
            correctEndColumn = correctStartColumn;
          } else if (endColumn != null) {
            correctEndColumn = endColumn > 0 ? endColumn : WarningPosition.DEFAULT.endColumn;
            correctStartColumn = correctEndColumn;
          } else {
            correctStartColumn = WarningPosition.DEFAULT.column;
            correctEndColumn = WarningPosition.DEFAULT.endColumn;
          }

          // One position is added per region, carrying the hashes of the previous, current and
          // next lines for navigation.
          positions.add(
              new WarningPosition(
                  filePath,
                  correctStartLine, correctEndLine, correctStartColumn, correctEndColumn,
                  new NavigationInfo(
                      sourceLocationRegion.prevLineHash,
                      sourceLocationRegion.currLineHash,
                      sourceLocationRegion.nextLineHash
                  )
              )
          );
        }
      }
    }
  }

  /**
   * Reads the older record layout, where each position lists line numbers and may also carry an
   * extended row/column range.
   */
  public Warning(@NotNull RawJson rawJson) {
    code = rawJson.code;
    this.message = rawJson.message;
    falseAlarm = rawJson.falseAlarm;
    analyzedSourceFiles = Arrays.asList(rawJson.analyzedSourceFiles);
    switch (rawJson.level) {
      case 1:
        level = WarningLevel.LEVEL_1;
        break;
      case 2:
        level = WarningLevel.LEVEL_2;
        break;
      case 3:
        level = WarningLevel.LEVEL_3;
        break;
      default:
        level = WarningLevel.LEVEL_0;
        break;
    }
    final boolean codeNotNumber = code.equalsIgnoreCase(ERROR_CODE_RENEW) || code.equalsIgnoreCase(ERROR_CODE_UPDATE)
        || code.equalsIgnoreCase(ERROR_CODE_TRIAL);
    WarningGroup warningGroup;
    // The first character is dropped without checking it, and the rest must be all digits: "V3001"
    // gives group lookup for 3001, "Renew" gives UNKNOWN.
    if (code.isEmpty() || !NumberUtils.isDigits(code.substring(1))) {
      warningGroup = WarningGroup.UNKNOWN;
    } else {
      warningGroup = WarningGroup.byCode(Integer.parseInt(code.substring(1)));
    }

    if (codeNotNumber || warningGroup != WarningGroup.UNKNOWN) {
      if ("V004".equals(code)) {
        return;
      }
      // As in the other constructor, only FAILS-group codes may come without positions.
      if (warningGroup != WarningGroup.FAILS && rawJson.positions.length == 0) {
        throw new PelsaTecException("'positions' for a warning cannot be empty");
      }
      // Whether the record is extended is decided from the first position alone and then applied
      // to every position.
      final boolean isExtendedFormat = rawJson.positions.length > 0 && rawJson.positions[0].isExtendedFormat();
      for (int i = 0; i < rawJson.positions.length; i++) {
        RawJson.Position position = rawJson.positions[i];
        String filePath = position.filePath;
        if (filePath == null) {
          throw new PelsaTecException("Invalid source file position, 'file' field is null");
        }
        int[] linesNumbers = position.lineNumbers;
        if (linesNumbers.length == 0) {
          throw new PelsaTecException("'lines' for a position cannot be empty");
        }
        for (int lineNumber : linesNumbers) {
          int correctLineNumber = lineNumber == 0 ? 1 : lineNumber;
          // In extended format, every line number produces a position with the same row and column
          // range. Otherwise each line becomes a single-line position. Navigation info from the
          // top-level record goes only to entries in the first position whose line equals its
          // first line.
          positions.add(
              new WarningPosition(
                  filePath,
                  isExtendedFormat ? position.rowBegin : correctLineNumber,
                  isExtendedFormat ? position.rowEnd : correctLineNumber,
                  isExtendedFormat ? position.columnBegin : WarningPosition.DEFAULT.column,
                  isExtendedFormat ? position.columnEnd : WarningPosition.DEFAULT.endColumn,
                  isExtendedFormat ?
                      new NavigationInfo(position) :
                      ((i == 0 && linesNumbers[0] == lineNumber) ?
                          new NavigationInfo(rawJson) :
                          null
                      )
              )
          );
        }
      }
      // CWE, SAST id and projects are set only on this path, after positions, so codes rejected by
      // the group check or V004 leave them null.
      cwe = rawJson.cwe;
      if (StringUtils.isNotBlank(rawJson.sast)) {
        sastId = rawJson.sast.trim();
      }

      if (rawJson.projects != null) {
        projects = new ArrayList<>(Arrays.asList(rawJson.projects.split(",")));
      }
    }
  }

  /**
   * Leaves every field at its declared default: empty code and message, LEVEL_0, no positions.
   */
  public Warning() {}

  public Warning(
      @NotNull String errorCode,
      @NotNull String msg,
      @NotNull WarningLevel warningLevel,
      @NotNull WarningPosition sourcePosition
  ) {
    code = errorCode;
    level = warningLevel;
    message = msg;
    // Routing through addSourcePosition means passing INVALID_POSITION leaves the list empty.
    addSourcePosition(sourcePosition);
  }

  public Warning(@NotNull String errorCode, @NotNull String msg, @NotNull WarningLevel warningLevel) {
    this(errorCode, msg, warningLevel, WarningPosition.INVALID_POSITION);
  }

  /**
   * Starts as V061 with a message derived from the exception, then replaces the code by exception
   * type. Checks run in order and the first match wins. License and analyzer-failed exceptions get
   * an empty code, and any unlisted type keeps V061.
   */
  public Warning(@NotNull Throwable e) {
    this(V061, messageFromException(e), WarningLevel.LEVEL_0, WarningPosition.INVALID_POSITION);
    if (e instanceof PelsaTecCoreStartupException) {
      this.code = V062;
    } else if (e instanceof PelsaTecTimeoutException) {
      this.code = V063;
    } else if (e instanceof PelsaTecEmptyLicenseException) {
      this.code = ERROR_CODE_TRIAL;
    } else if (e instanceof PelsaTecLicenseException) {
      this.code = "";
    } else if (e instanceof PelsaTecAnalyzerFailedException) {
      this.code = "";
    }
    addStacktrace(e);
  }

  /**
   * A PelsaTecException contributes only its message, while other throwables use toString, which
   * prefixes the class name. A null or empty result becomes "Unhandled exception.", and a missing
   * final period is added, so "Timeout" becomes "Timeout.".
   */
  public static String messageFromException(Throwable e) {
    String message;
    if (e instanceof PelsaTecException) {
      message = e.getMessage();
    } else {
      message = e.toString();
    }
    if (Strings.isNullOrEmpty(message)) {
      message = "Unhandled exception";
    }

    if (!message.endsWith(".")) {
      message += '.';
    }
    return message;
  }

  /**
   * Splits the printed trace on the platform line separator after turning tabs into four spaces;
   * any earlier trace is replaced.
   */
  public Warning addStacktrace(Throwable throwable) {
    final StringWriter stringWriter = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stringWriter));
    this.stacktrace = new ArrayList<>(Arrays.asList(stringWriter.toString().replace("\t", "    ").split(System.lineSeparator())));
    return this;
  }

  /**
   * The license/update codes are compared exactly, so "renew" gets no link here. Numeric codes are
   * formatted to at least three digits: V19 gives "v019" and V6008 gives "v6008".
   */
  public Optional<String> getVivaUrl() {
    if (code.equals(ERROR_CODE_RENEW)) {
      return Optional.of("https://pvs-studio.com/en/renewal/");
    }
    if (code.equals(ERROR_CODE_UPDATE)) {
      return Optional.of("https://pvs-studio.com/en/pvs-studio/download/");
    }
    if (code.equals(ERROR_CODE_TRIAL)) {
      return Optional.of("https://pvs-studio.com/en/pvs-studio/try-free/");
    }
    return getCode()
        .map(c -> String.format(
            "https://pvs-studio.com/en/docs/warnings/v%03d/",
            c
        ));
  }

  /**
   * A CWE of null or 0 means no link.
   */
  public Optional<String> getUrlCWE() {
    return cwe == null || cwe == 0 ?
           Optional.empty() :
           Optional.of("https://cwe.mitre.org/data/definitions/" + cwe + ".html");
  }

  /**
   * Requires an uppercase V; "V" alone fails because an empty remainder is not numeric.
   */
  public static Optional<Integer> getCode(@NotNull String name) {
    if (name.startsWith("V") && StringUtils.isNumeric(name.substring(1))) {
      return Optional.of(Integer.valueOf(name.substring(1)));
    }
    return Optional.empty();
  }

  public Optional<Integer> getCode() {
    return getCode(this.code);
  }

  /**
   * Points at line and column 1 of the given file, with no navigation info.
   */
  public static Warning noFreeLicenseMessage(@NotNull String filePath) {
    return new Warning(
        "V009",
        "To use free version of PVS-Studio, source code files are required to start with a special comment.",
        WarningLevel.LEVEL_0,
        new WarningPosition(filePath, 1, 1, 1, 1, null)
    );
  }

  public static Warning updateMessage(@NotNull String latestVersion) {
    return new Warning(
        ERROR_CODE_UPDATE,
        "A newer version of PVS-Studio is available (" + latestVersion + ")",
        WarningLevel.LEVEL_1
    );
  }

  public static Warning monthExpirationMessage(long countDays) {
    return new Warning(
        ERROR_CODE_RENEW,
        String.format(
            "Your license will expire in %s days. Click 'Renew' to learn more or contact us via the Feedback form on our website.",
            countDays
        ),
        WarningLevel.LEVEL_1
    );
  }

  public static Warning modelBuildFailedMessage(@NotNull String moduleName) {
    return new Warning(
        V065, "Unable to start the analysis on '" + moduleName + "' module.",
        WarningLevel.LEVEL_0
    );
  }

  /**
   * Returns null when the error text does not match the pattern. For "class file version 61.0 ...
   * up to 55.0", each number is truncated and reduced by 44, giving required 17 and current 11.
   */
  @Nullable
  public static Warning unsuitableJavaMessage(@NotNull final String moduleName, UnsupportedClassVersionError e) {
    Pattern pattern = Pattern.compile("class file version ([0-9.]+).*up to ([0-9.]+)");
    Matcher matcher = pattern.matcher(e.getMessage());

    if (matcher.find()) {
      String requiredVersion = String.valueOf((int)Double.parseDouble(matcher.group(1)) - 44);
      String currentVersion = String.valueOf((int)Double.parseDouble(matcher.group(2)) - 44);
      return new Warning(
          V066, "Cannot analyze the module '" + moduleName + "': " +"current version of Java is " + currentVersion + ", but version " + requiredVersion +" is required.",
          WarningLevel.LEVEL_0
      );
    }

    return null;
  }

  public static Warning modelBuildFailedCliMessage(@NotNull String pvsPluginName) {
    return new Warning(
        V065,
        "Unable to start analysis of several modules. Try launching analysis with the " + pvsPluginName + '.',
        WarningLevel.LEVEL_0
    );
  }

  /**
   * Carries the stack trace of the failing rule so it can be shown alongside the message.
   */
  public static Warning ruleExceptionWarning(Exception e, String rulePythonName) {
    return new Warning(
        V064,
        "A code fragment cannot be analyzed with rule '" + rulePythonName + "'.",
        WarningLevel.LEVEL_0
    ).addStacktrace(e);
  }

  public Optional<String> getAdditionalLinesString() {
    if (positions.size() > 1) {
      Function<WarningPosition, String> mapper;
      if (positions.stream().anyMatch(pos -> !Objects.equals(pos.file, positions.get(0).file))) {
        mapper = pos ->
            String.format("%s:%d", pos.file == null ? "" : new File(pos.file).getName(), pos.line);
      } else {
        mapper = pos -> String.valueOf(pos.line);
      }
      String res = positions.stream().map(mapper).distinct().collect(Collectors.joining(", "));
      if (res.contains(",")) {
        return Optional.of(res);
      }
    }
    return Optional.empty();
  }

  /**
   * True for zero or one position; false when the first position has no file.
   */
  public boolean isSameAdditionalLinesFile() {
    if (positions.size() > 1) {
      String first = positions.get(0).file;
      return first != null && positions.stream().allMatch(pos -> first.equals(pos.file));
    }
    return true;
  }

  /**
   * The period checks run only with assertions enabled; the suffix is joined with one space.
   */
  public Warning addSuffix(@NotNull String suffix) {
    assert message.endsWith(".");
    assert suffix.endsWith(".");
    message = String.format("%s %s", message, suffix);
    return this;
  }

  public Warning addSourcePosition(@NotNull WarningPosition warningPosition) {
    // Compared by identity, so only the shared INVALID_POSITION instance is skipped.
    if (warningPosition != WarningPosition.INVALID_POSITION) {
      positions.add(warningPosition);
    }
    return this;
  }

  public Warning addSourcePositions(@NotNull Iterable<WarningPosition> warningPositions) {
    for (WarningPosition position : warningPositions) {
      addSourcePosition(position);
    }
    return this;
  }

  public Warning setLevel(WarningLevel l) {
    level = l;

    return this;
  }

  public Warning setCwe(int value) {
    this.cwe = value;

    return this;
  }

  public Warning setSastId(String value) {
    this.sastId = value;

    return this;
  }

  /**
   * Accepts V or v followed by three or four digits: "V3001" and "v501" pass, "V12" and "V12a"
   * fail.
   */
  public static boolean isAnalyzerErrorCode(@NotNull String errStr) {
    int length = errStr.length();

    if (length != 4 && length != 5) {
      return false;
    }

    if ((errStr.charAt(0) != 'V') && (errStr.charAt(0) != 'v')) {
      return false;
    }

    for (int i = 1; i <= 3; ++i) {
      if (!Character.isDigit(errStr.charAt(i))) {
        return false;
      }
    }

    if (length == 5) {
      return Character.isDigit(errStr.charAt(4));
    }

    return true;
  }

  /**
   * Repeatedly strips trailing suppression markers first. For "x = 1; //-V501 //-V502", the last
   * "//-" is followed by "V502", so it is cut. The same then happens for V501, leaving "x = 1; ".
   * The loop stops once the text after the last "//-" is not a valid code.
   */
  public static int getHashCodePVS(@NotNull String msg) {
    boolean continueSearch;

    do {
      continueSearch = false;
      int index = msg.lastIndexOf("//-");

      if (index != -1) {
        String subStr = msg.substring(index + 3);
        subStr = StringUtils.stripEnd(subStr, null);

        continueSearch = isAnalyzerErrorCode(subStr);

        if (continueSearch) {
          msg = msg.substring(0, index);
        }
      }
    } while (continueSearch);

    long sum = 0;

    for (int i = 0; i < msg.length(); ++i) {
      char cur = msg.charAt(i);

      // only ASCII characters contribute to the hash
      if (cur < 128) {
        // skip spaces
        if (cur == ' ' || cur == '\t') {
          continue;
        }

        // In the low 32 bits, each step rotates the sum left by one and XORs in the character. For
        // "ab": 97, then 194 ^ 98 = 160; "a b" gives the same 160.
        boolean hiBit = (sum & 0x80000000L) != 0;

        sum <<= 1;
        sum ^= (long) cur;

        if (hiBit) {
          sum ^= 1;
        }

        sum &= 0xFFFFFFFFFFFFFFFFL;
      }
    }

    // Only the low 32 bits survive the cast.
    return (int) sum;
  }

  @NotNull
  public static String removeTrailingComments(@NotNull String line) {
    // Removes the comment line: // some comment
    boolean isInsideString = false;
    // The loop stops one short of the end because a comment needs two characters. A quote toggles
    // string mode unless preceded by a backslash, so for s = "a//b"; // c only the part from the
    // second // is cut.
    for (int i = 0; i < line.length() - 1; ++i) {
      if (line.charAt(i) == '"' && (i == 0 || line.charAt(i - 1) != '\\')) {
        isInsideString = !isInsideString;
      } else if (!isInsideString && line.charAt(i) == '/' && line.charAt(i + 1) == '/') {
        return line.substring(0, i);
      }
    }
    return line;
  }

  @NotNull
  public static String removeInlineComments(@NotNull CharSequence input) {
    // Removes inline comments: /*some inline comment*/
    StringBuilder stringBuilder = new StringBuilder(input);
    boolean inStringLiteral = false;
    boolean inTextBlock = false;
    boolean inComment = false;
    int commentStartIndex = -1;

    for (int i = 0; i < stringBuilder.length(); i++) {
      char ch = stringBuilder.charAt(i);
      // Three consecutive quotes toggle text-block mode and are skipped as a unit; inside a text
      // block, single quotes do not change string mode.
      if (ch == '"') {
        if (i == 0 || stringBuilder.charAt(i - 1) != '\\') {
          if (((i + 1) < (stringBuilder.length() - 1)) 
                && ((i + 2) < (stringBuilder.length() - 1))) {
            char[] next = {
              stringBuilder.charAt(i + 1),
              stringBuilder.charAt(i + 2)
            };

            if (next[0] == '"' && next[1] == '"') {
              i += 2;
              inTextBlock = !inTextBlock;
              continue;
            }
          }

          if (!inTextBlock) {
            inStringLiteral = !inStringLiteral;
          }
        }
      } else if (ch == '/') {
        // A comment opens only outside strings and text blocks; its start index is remembered for
        // removal.
        if (!inStringLiteral && !inTextBlock) {
          if (!inComment) {
            if (i + 1 <= stringBuilder.length() - 1) {
              char nextChar = stringBuilder.charAt(i + 1);

              if (nextChar == '*') {
                inComment = true;

                commentStartIndex = i;
              }
            }
          }
        }
      } else if (ch == '*') {
        if (inComment) {
          if (!inStringLiteral && !inTextBlock) {
            if (i + 1 <= stringBuilder.length() - 1) {
              char nextChar = stringBuilder.charAt(i + 1);

              if (nextChar == '/') {
                inComment = false;

                if (i + 2 < stringBuilder.length()) {
                  if (stringBuilder.charAt(i + 2) == ' ') {
                    stringBuilder.replace(i + 2 , i + 3 , "");
                  }
                }

                stringBuilder.replace(commentStartIndex, i + 2, "");

                // Rewinds the index so that after i++ scanning resumes at the character that
                // followed the comment. In the example above, i goes from 5 back to 1, then to 2,
                // which now holds 'b'.
                int difference = i - commentStartIndex + 1;
                i -= difference;
              }
            }
          }
        }
      }
    }

    return stringBuilder.toString();
  }

  /**
   * Collapses each run of digits into one underscore and each run of space characters into one
   * space. It then drops a trailing // comment and trims, so "int x  = 42; // n" becomes "int x =
   * _;". Tabs are not space characters here and are kept.
   */
  @NotNull
  public static String fixErrorString(@NotNull String line) {
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < line.length(); ++i) {
      char cur = line.charAt(i);

      if (Character.isDigit(cur)) {
        while (i < line.length() - 1 && Character.isDigit(line.charAt(i + 1))) {
          i++;
        }

        cur = '_';
      } else if (Character.isSpaceChar(cur)) {
        while (i < line.length() - 1 && Character.isSpaceChar(line.charAt(i + 1))) {
          i++;
        }

        cur = ' ';
      }

      res.append(cur);
    }
    return removeTrailingComments(res.toString()).trim();
  }

  @NotNull
  public Optional<WarningPosition> getFirstPosition() {
    return positions.stream().findFirst();
  }

  /**
   * Codes without a V-number are looked up as 0.
   */
  @NotNull
  public WarningGroup getGroup() {
    Integer code = getCode()
        .orElse(0);

    return WarningGroup.byCode(code);
  }

  @NotNull
  public static String getPositionsString(@NotNull List<WarningPosition> positions) {
    LinkedList<Pair<String, List<Integer>>> compactPositions = new LinkedList<>();
    for (WarningPosition position : positions) {
      String positionFilePath = position.file;
      if (positionFilePath == null) {
        continue;
      }
      int positionLine = position.line;
      if (!compactPositions.isEmpty() && compactPositions.getLast().getKey().equals(positionFilePath)) {
        compactPositions.getLast().getValue().add(positionLine);
      } else {
        compactPositions.add(
            Pair.of(
                positionFilePath,
                new ArrayList<>(Collections.singleton(positionLine))
            )
        );
      }
    }
    return compactPositions.stream()
        .map(cp -> cp.getKey().isEmpty() && cp.getValue().size() == 1 && cp.getValue().get(0) == 1 ?
                "" :
                String.format(
                    "%s:%s",
                    new File(cp.getKey()).getName(),
                    cp.getValue().stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(","))
                )
        ).collect(Collectors.joining(" "));
  }

}
