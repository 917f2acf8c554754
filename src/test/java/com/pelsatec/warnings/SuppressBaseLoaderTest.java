/*
 * Loads suppress files and applies them to the warnings of the shared report fixture. It checks
 * that suppressed warnings are removed, and that a base extended with a warning and saved with
 * Gson suppresses that warning once reloaded. It also checks that a missing file, an empty file
 * and a malformed file are each handled differently.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuppressBaseLoaderTest {

  private static Set<String> codes(WarningsSet warnings) {
    return warnings.stream().map(w -> w.code).collect(Collectors.toSet());
  }

  @Test
  void suppressFileFiltersWarningsAndTakesInNewOnes(@TempDir Path dir) throws Exception {
    WarningsSet warnings = WarningsFormatsTest.readReport();
    File file = new File(getClass().getResource("/warnings/suppress.json").toURI());
    SuppressBase base = new SuppressBaseLoader(file, true).load();
    // The fixture holds four warnings, so suppress.json must hide exactly one and leave V6008,
    // V061 and V6022.
    warnings.removeIf(base::isSuppressed);
    assertEquals(Set.of("V6008", "V061", "V6022"), codes(warnings));

    // V6008 is added to the loaded base before the base is serialized, so the written file must
    // now suppress it too.
    base.addAll(List.of(WarningsFormatsTest.byCode(warnings, "V6008")));
    Path merged = dir.resolve("suppress.json");
    try (Writer writer = Files.newBufferedWriter(merged)) {
      new GsonBuilder().setPrettyPrinting().create().toJson(base, writer);
    }
    // Reloading from the written file shows that the Gson output can be read back by the loader.
    SuppressBase reloaded = new SuppressBaseLoader(merged.toFile(), true).load();
    warnings.removeIf(reloaded::isSuppressed);
    assertEquals(Set.of("V061", "V6022"), codes(warnings));
  }

  @Test
  void missingFileIsAnEmptyBaseWhileAnEmptyOrBrokenFileIsInvalid(@TempDir Path dir) throws Exception {
    // A file that does not exist loads as an empty base, not null.
    assertTrue(new SuppressBaseLoader(dir.resolve("none.json").toFile(), false).load().suppressedWarnings.isEmpty());

    File empty = Files.createFile(dir.resolve("empty.json")).toFile();
    SuppressBaseLoader loader = new SuppressBaseLoader(empty, false);
    // An empty file loads as null, and the loader's invalid-base message names the file's path.
    assertNull(loader.load());
    assertTrue(loader.getSuppressBaseInvalidMessage().contains(empty.getPath()));

    // Truncated JSON makes load throw JsonParseException instead of returning null.
    Path broken = Files.writeString(dir.resolve("broken.json"), "{\"warnings\": [{\"FileName\": ");
    assertThrows(JsonParseException.class, () -> new SuppressBaseLoader(broken.toFile(), false).load());
  }
}
