/*
 * Turns one analyzer JSON warning line into a Warning by reading its version field and dispatching
 * to RawJson for version one or to RawJsonVersion2 for version two. The string is read twice:
 * first as a generic JsonObject just to find the version, then into the typed class. The
 * constructor is private, so callers use the shared INSTANCE.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsatec.PelsaTecException;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawJsonParser {
  public static final RawJsonParser INSTANCE = new RawJsonParser();
  private static final Gson GSON = new Gson();

  private RawJsonParser() {}

  @Nullable
  public Warning parse(
    @NotNull String rawJsonWarningString,
    @Nullable Function<Exception, Warning> exceptionHandler
  ) {
    try {
      JsonObject jsonObject = GSON.fromJson(rawJsonWarningString, JsonObject.class);
      if (jsonObject == null) {
        throw new PelsaTecException("The string does not contain valid JSON object: " + rawJsonWarningString);
      }

      JsonElement versionProperty = jsonObject.get(RawJsonVersion2.VERSION_PROPERTY_NAME);

      // A missing version is treated as version one.
      if (versionProperty == null || versionProperty.getAsInt() == RawJson.VERSION_ONE) {
        return new Warning(RawJson.parse(rawJsonWarningString));
      }

      // Any other value fails; for example {"version":3} gives a message ending in 3.
      if (versionProperty.getAsInt() != RawJsonVersion2.VERSION_TWO) {
        String message = "When the analyzer communicates with the IDE plugin, "
          + "the warning in RawJson format has an unsupported version: " + versionProperty;
        throw new PelsaTecException(message);
      }

      RawJsonVersion2 rawJsonVersion2 = RawJsonVersion2.parse(rawJsonWarningString);

      // Если у предупреждения есть "suppressedBy", то мы его не выводим
      if (rawJsonVersion2.suppressedBy != null && rawJsonVersion2.suppressedBy.length > 0) {
        return null;
      }

      return new Warning(rawJsonVersion2);
    }
    catch (Exception e) {
      if (exceptionHandler != null) {
        return exceptionHandler.apply(e);
      }
    }

    return null;
  }

  @Nullable
  public Warning parse(@NotNull String rawJsonWarningString) {
    return parse(rawJsonWarningString, null);
  }
}
