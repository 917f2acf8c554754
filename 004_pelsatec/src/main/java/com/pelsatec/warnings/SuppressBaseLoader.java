package com.pelsatec.warnings;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a suppress file. A missing file gives an empty base; a file that parses but holds no
 * warnings list is invalid and gives null, with the invalid message also printed to stderr when
 * verbose. Malformed JSON throws JsonParseException.
 */
public final class SuppressBaseLoader {
  @NotNull
  private final File file;
  private final boolean verbose;

  public SuppressBaseLoader(@NotNull File file, boolean verbose) {
    this.file = file;
    this.verbose = verbose;
  }

  @Nullable
  public SuppressBase load() throws IOException {
    if (!file.exists()) {
      return new SuppressBase();
    }
    final SuppressBase suppressBase;
    try (JsonReader reader = new JsonReader(Files.newBufferedReader(file.toPath()))) {
      suppressBase = new GsonBuilder().setLenient().create().fromJson(reader, SuppressBase.class);
    }
    if (suppressBase == null || suppressBase.suppressedWarnings == null) {
      if (verbose) {
        System.err.println(getSuppressBaseInvalidMessage());
      }
      return null;
    }
    return suppressBase;
  }

  @NotNull
  public String getSuppressBaseInvalidMessage() {
    return "Invalid suppress file at " + file.getPath();
  }
}
