/*
 * Mirrors the version-one JSON warning record in Gson-mapped fields and converts in both
 * directions. parse reads analyzer text into an instance and fills gaps, while the Warning
 * constructor builds one back from a Warning. Position carries one location per entry, with line
 * hashes copied from the WarningPosition's navigation. The top-level line hashes are taken from
 * the first position.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Объект для парсинга ошибки предупреждения, приходящей из анализатора в json формате
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RawJson {
  public static final int VERSION_ONE = 1;

  public static final String POSITIONS_PROPERTY_NAME = "positions";
  public static final String FILE_PROPERTY_NAME = "file";
  public static final String LINES_PROPERTY_NAME = "lines";
  public static final Gson GSON = new Gson();

  @SerializedName("code")
  public String code = "";
  @SerializedName("message")
  public String message = "";
  /**
   * обратите внимание! - нельзя трогать эти поля, на них завязана десериализация из gson
   */
  @SerializedName("falseAlarm")
  public boolean falseAlarm;
  @SerializedName("level")
  public int level;
  @SerializedName("prevLineHash")
  public long prevLineHash;
  @SerializedName("currLineHash")
  public long currLineHash;
  @SerializedName("nextLineHash")
  public long nextLineHash;
  @SerializedName("prevLine")
  public String prevLine;
  @SerializedName("currLine")
  public String currLine;
  @SerializedName("nextLine")
  public String nextLine;
  /**
   * Код CWE
   */
  @SerializedName("cwe")
  public int cwe;
  @SerializedName("sastId")
  public String sast;
  @SerializedName("projects")
  public String projects = "";
  @SerializedName("analyzedSourceFiles")
  public String[] analyzedSourceFiles;
  @SerializedName("positions")
  public Position[] positions;

  public RawJson(@NotNull final Warning warning){
    // Starts from fixed values: projects becomes null and the three line texts become empty,
    // overriding the field initializers.
    projects = null;
    prevLine = "";
    currLine = "";
    nextLine = "";
    code = warning.code;
    message = warning.message;
    falseAlarm = warning.falseAlarm != null && warning.falseAlarm;
    if (warning.cwe != null) {
      // Negative CWE codes are clamped, so -5 becomes 0, the same value an absent code gets.
      cwe = Math.max(warning.cwe, 0);
    }
    else {
      cwe = 0;
    }
    // Any level other than LEVEL_1 to LEVEL_3 is written as 0.
    switch(warning.level) {
      case LEVEL_1:
        level = 1;
        break;

      case LEVEL_2:
        level = 2;
        break;

      case LEVEL_3:
        level = 3;
        break;

      default:
        level = 0;
    }

    if (warning.positions.isEmpty()){
      // A warning with no positions still gets exactly one entry, built from
      // WarningPosition.DEFAULT.
      positions = new Position[]{new Position(WarningPosition.DEFAULT)};
    } else {

      warning.getFirstPosition().ifPresent(firstPosition -> {
        if (firstPosition.navigation == null){
          prevLineHash = 0;
          currLineHash = 0;
          nextLineHash = 0;
        } else {
          prevLineHash = firstPosition.navigation.previousLine;
          currLineHash = firstPosition.navigation.currentLine;
          nextLineHash = firstPosition.navigation.nextLine;
        }

      });
      // Positions whose file is null are dropped. If every position lacks a file, the array ends
      // up empty even though the top-level hashes were taken from the first position.
      positions = warning.positions.stream()
        .filter(p -> p.file != null)
        .map(Position::new)
        .toArray(Position[]::new);
    }

    // A blank or null id leaves sast unset; otherwise the surrounding whitespace is trimmed off.
    if (StringUtils.isNotBlank(warning.sastId)) {
      sast = warning.sastId.trim();
    }
  }

  public static class Position {
    @SerializedName("file")
    public String filePath = "";
    @SerializedName("lines")
    public int[] lineNumbers;
    @SerializedName("rowBegin")
    public int rowBegin;
    @SerializedName("rowEnd")
    public int rowEnd;
    @SerializedName("columnBegin")
    public int columnBegin;
    @SerializedName("columnEnd")
    public int columnEnd;
    @SerializedName("hashPrev")
    public long hashPrev;
    @SerializedName("hashCurr")
    public long hashCurr;
    @SerializedName("hashNext")
    public long hashNext;

    public Position(@NotNull final WarningPosition position) {
      filePath = position.file != null ? position.file : "";
      int positionLine = position.line;
      lineNumbers = new int[]{positionLine};
      rowBegin = positionLine;
      rowEnd = position.endLine;
      columnBegin = position.column;
      columnEnd = position.endColumn;
      if (position.navigation == null){
        hashPrev = 0;
        hashCurr = 0;
        hashNext = 0;
      } else {
        hashPrev = position.navigation.previousLine;
        hashCurr = position.navigation.currentLine;
        hashNext = position.navigation.nextLine;
      }
    }

    public boolean isExtendedFormat() {
      // Every bound must be positive: rowBegin 3, rowEnd 3, columnBegin 0, columnEnd 8 is not
      // extended.
      return rowBegin > 0 && rowEnd > 0 && columnBegin > 0 && columnEnd > 0;
    }
  }

  /**
   * Парсим строку из анализатора в json формате
   */
  public static RawJson parse(@NotNull final String errorInfoLine) {
    final RawJson result = GSON.fromJson(errorInfoLine, RawJson.class);

    //noinspection ConstantConditions
    if (result.positions == null) {
      // Missing arrays are replaced by empty ones so callers can iterate without null checks.
      result.positions = new Position[]{};
    }

    //noinspection ConstantConditions
    String currentLine = result.currLine;
    // A zero hash counts as absent. When the line text is present, the hash is computed from it
    // with Warning.getHashCodePVS; a nonzero hash from the input is kept as is.
    if (result.currLineHash == 0 && currentLine != null) {
      result.currLineHash = Warning.getHashCodePVS(currentLine);
    }

    //noinspection ConstantConditions
    String previousLine = result.prevLine;
    if (result.prevLineHash == 0 && previousLine != null) {
      result.prevLineHash = Warning.getHashCodePVS(previousLine);
    }

    //noinspection ConstantConditions
    String nextLine = result.nextLine;
    if (result.nextLineHash == 0 && nextLine != null) {
      result.nextLineHash = Warning.getHashCodePVS(nextLine);
    }

    //noinspection ConstantConditions
    if (result.analyzedSourceFiles == null) {
      result.analyzedSourceFiles = new String[]{};
    }

    return result;
  }
}
