/*
 * Gson model of the version-two analyzer warning. A warning lists source locations, and each
 * location has a file and regions with line and column bounds plus optional line texts and hashes.
 * parse deserializes one line into this tree, replaces a missing sourceLocations with an empty
 * array and fills region hashes from line texts. RawJsonParser sends only version-2 lines here and
 * drops results whose suppressedBy is non-empty.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Объект для парсинга ошибки предупреждения,
 * приходящей из анализатора в json формате версии 2
 */
@SuppressWarnings("WeakerAccess")
public class RawJsonVersion2 {
  public static final int VERSION_TWO = 2;

  @NotNull
  public static final String VERSION_PROPERTY_NAME = "version";
  @NotNull
  public static final String SOURCE_LOCATIONS_PROPERTY_NAME = "sourceLocations";
  @NotNull
  public static final String REGIONS_PROPERTY_NAME = "regions";
  @NotNull
  public static final String FILE_PROPERTY_NAME = "file";

  /**
   * Both sentinels are null. In the field initializers they only mark which fields are optional
   * and which are required; parse checks none of the required ones except sourceLocations.
   */
  @Nullable
  @SuppressWarnings("UnusedLabel")
  public static final Object NOT_REQUIRED_FILED_DEFAULT_VALUE = null;
  @Nullable
  @SuppressWarnings("UnusedLabel")
  public static final Object REQUIRED_FIELD_INVALID_VALUE = null;

  @NotNull
  private static final Gson GSON = new Gson();

  /**
   * A required field stays null when the JSON omits it, despite the NotNull annotation.
   */
  @SerializedName(VERSION_PROPERTY_NAME)
  @NotNull
  public Integer version = (Integer) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;
  @SerializedName("falseAlarm")
  @Nullable
  public Boolean falseAlarm = (Boolean) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
  @SerializedName("level")
  @NotNull
  public Integer level = (Integer) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;
  /**
   * Код CWE
   */
  @SerializedName("cwe")
  @Nullable
  public Integer cwe = (Integer) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
  @SerializedName("code")
  @NotNull
  public String code = (String) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;
  @SerializedName("message")
  @NotNull
  public String message = (String) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;
  @SerializedName("sastIds")
  @Nullable
  public String sastId = (String) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
  @SerializedName("projects")
  @Nullable
  public String projects = (String) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
  @SerializedName("analyzedSourceFiles")
  @Nullable
  public String[] analyzedSourceFiles = (String[]) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
  /**
   * Any non-empty array here makes RawJsonParser return null instead of a Warning.
   */
  @Nullable
  @SuppressWarnings("WeakerAccess")
  @SerializedName("suppressedBy")
  public String[] suppressedBy = (String[]) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
  @SerializedName(SOURCE_LOCATIONS_PROPERTY_NAME)
  @NotNull
  public SourceLocation[] sourceLocations = (SourceLocation[]) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;

  public static class SourceLocation {
    @SerializedName(FILE_PROPERTY_NAME)
    @NotNull
    public String filePath = (String) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;
    @SerializedName(REGIONS_PROPERTY_NAME)
    @NotNull
    public Region[] regions = (Region[]) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;

    public static class Region {
      /**
       * The bounds are boxed, so an omitted value stays null and can be told apart from 0.
       */
      @SerializedName("startLine")
      @NotNull
      public Integer startLine = (Integer) RawJsonVersion2.REQUIRED_FIELD_INVALID_VALUE;
      @SerializedName("endLine")
      @Nullable
      public Integer endLine = (Integer) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
      @SerializedName("startColumn")
      @Nullable
      public Integer startColumn = (Integer) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
      @SerializedName("endColumn")
      @Nullable
      public Integer endColumn = (Integer) RawJsonVersion2.NOT_REQUIRED_FILED_DEFAULT_VALUE;
      /**
       * Unlike version one, where a hash is a primitive that defaults to 0, these hashes may be
       * null; parse treats null and 0 alike.
       */
      @SerializedName("prevLineHash")
      @Nullable
      public Long prevLineHash;
      @SerializedName("currLineHash")
      @Nullable
      public Long currLineHash;
      @SerializedName("nextLineHash")
      @Nullable
      public Long nextLineHash;
      @SerializedName("prevLine")
      @Nullable
      public String prevLine;
      @SerializedName("currLine")
      @Nullable
      public String currLine;
      @SerializedName("nextLine")
      @Nullable
      public String nextLine;
    }
  }

  /**
   * Парсим строку из анализатора формате JSON версии 2.
   */
  @NotNull
  public static RawJsonVersion2 parse(@NotNull final String errorInfoLine) {
    RawJsonVersion2 result = GSON.fromJson(errorInfoLine, RawJsonVersion2.class);

    SourceLocation[] sourceLocations = result.sourceLocations;
    // Only sourceLocations gets an empty-array default; every other missing field is left null.
    if (sourceLocations == null) {
      result.sourceLocations = new SourceLocation[]{};
    }
    else {
      // Возьмем все regions всех sourceLocations
      // Если prevLineHash, currLineHash, nextLineHash не пришли в через поле in-JSON
      // То рассчитаем их по prevLine, currLine, nextLine
      Arrays.stream(sourceLocations)
        .filter(Objects::nonNull)
        .flatMap(sourceLocation -> Arrays.stream(sourceLocation.regions))
        .filter(Objects::nonNull)
        .forEach(region -> {
          // Null locations and null regions are skipped. For example, a region with currLine set
          // and no currLineHash gets currLineHash set to Warning.getHashCodePVS(currLine), widened
          // to long. A nonzero hash already in the JSON is never replaced.
          Long prevLineHash = region.prevLineHash;
          String prevLine = region.prevLine;
          if ((prevLineHash == null || prevLineHash == 0) && prevLine != null) {
            region.prevLineHash = (long) Warning.getHashCodePVS(prevLine);
          }

          Long currLineHash = region.currLineHash;
          String currLine = region.currLine;
          if ((currLineHash == null || currLineHash == 0) && currLine != null) {
            region.currLineHash = (long) Warning.getHashCodePVS(currLine);
          }

          Long nextLineHash = region.nextLineHash;
          String nextLine = region.nextLine;
          if ((nextLineHash == null || nextLineHash == 0) && nextLine != null) {
            region.nextLineHash = (long) Warning.getHashCodePVS(nextLine);
          }
        });
    }

    // Returns the instance Gson created, with its regions changed in place.
    return result;
  }
}
