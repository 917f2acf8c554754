/*
 * Checks how TOML settings are read: a language's own section winning over the shared all section,
 * a project-level override replacing user-level analysis paths, and the keys and key pairs
 * reported as invalid instead of used. Each case parses text through the shared serializer and
 * wraps the table in a user-level or project-level adapter. Where merged values are needed, the
 * adapters go into PluginSettingsWithToml, whose getters answer from the attached levels. Merged
 * path entries are then made absolute and turned into a filter to show which files they let
 * through.
 */
package com.pelsatec.intellij;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.intellij.toml.ProjectLevelSettingsAdapter;
import com.pelsatec.intellij.toml.UserLevelSettingsAdapter;
import com.pelsatec.toml.TomlSettingsSerializer;
import com.pelsatec.toml.format.pathfilters.PathFilterInterpreter;
import com.pelsatec.toml.format.parsers.RuleControlsParser;
import com.pelsatec.toml.format.parsers.X64GroupRuleControls;
import com.pelsatec.toml.format.pathfilters.RecursiveFilterAdapter;

import io.github.wasabithumb.jtoml.key.TomlKey;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TOML settings files of the TOML-settings edition: merging the user and project levels, and
 * the invalid values that are reported instead of read.
 */
class TomlSettingsTest {
    /**
     * Temporary folder used as the project root against which relative analysis paths are
     * resolved.
     */
    @TempDir
    Path dir;

    /**
     * Parses TOML text into a table through the same serializer instance that reads settings
     * files.
     */
    private static TomlTable toml(String text) throws Exception {
        return TomlSettingsSerializer.getInstance().deserializeFrom(() -> new StringReader(text));
    }

    @Test
    void specificSectionsOverrideTheAllSections() throws Exception {
        // The javascript section sets both keys again, so its values must win over the all
        // section: 8 threads and a timeout of one hour thirty.
        final UserLevelSettingsAdapter user = new UserLevelSettingsAdapter(toml("""
                [analyzers.all]
                analysis-threads = 4
                file-analysis-timeout = "10m"
                [analyzers.javascript]
                analysis-threads = 8
                file-analysis-timeout = "1h30m"
                [plugins.WebStorm]
                help-language = "ru"
                """));
        // Built from the user level alone; no project level is set in this test.
        final PluginSettingsWithToml settings = new PluginSettingsWithToml(user);
        // An empty set means every key here is valid, the plug-in section's help language
        // included.
        assertEquals(Set.of(), user.getInvalidTomlKeysInInitialTomlTable());
        assertEquals(8, settings.getThreadCount());
        // '1h30m' becomes 60 + 30 = 90 minutes; the '10m' of the all section is not used.
        assertEquals(90, settings.getAnalysisTimeoutInMinutes());
        // The code 'ru' selects the Russian help language.
        assertEquals(PluginSettingsWithToml.IntegratedHelpLanguage.Russian, settings.getHelpLanguage());
    }

    @Test
    void projectOverrideReplacesTheUserAnalysisPathsAndFoldersStayFolders() throws Exception {
        // The user level appends an exclusion of an absolute folder, with backslashes turned into
        // forward slashes so the string has one form on every system, and an include of src/.
        final PluginSettingsWithToml settings = new PluginSettingsWithToml(new UserLevelSettingsAdapter(toml("""
                [analyzers.javascript.analysis-paths]
                append = ["exclude=%s/app/generated/", "include=src/"]
                """.formatted(dir.toString().replace('\\', '/')))));
        // The project level uses override rather than append, so the merged list is expected to
        // drop both user-level entries.
        settings.setSettingsProjectLevel(new ProjectLevelSettingsAdapter(toml("""
                [analyzers.javascript.analysis-paths]
                override = ["exclude=test/", "exclude=*.min.js"]
                """)));
        // Reading each entry's TOML string shows the merged list in order, with no user entry
        // left.
        final List<String> paths = settings.getMergedAnalysisPathsNewArrayList().stream()
                .map(path -> path.value().getTomlString()).toList();
        assertEquals(List.of("exclude=test/", "exclude=*.min.js"), paths);
        final PathFilterInterpreter interpreter = new PathFilterInterpreter();
        // Each entry is made absolute against the temporary folder before it is interpreted, so
        // the relative 'test/' becomes a filter for the test folder below it.
        final RecursiveFilterAdapter filter = new RecursiveFilterAdapter(settings.getMergedAnalysisPathsNewArrayList().stream()
                .map(path -> interpreter.interpret(path.value().getAbsoluteNormalizedPathCandidate(dir)))
                .collect(Collectors.toList()));
        // A file inside test/ is excluded because the folder entry covers everything below it.
        assertFalse(filter.matches(dir.resolve("test").resolve("b.js")));
        // The wildcard entry excludes a minified file under src/, though the entry names no
        // folder.
        assertFalse(filter.matches(dir.resolve("src").resolve("app.min.js")));
        // A plain script under src/ matches, as no exclusion covers it.
        assertTrue(filter.matches(dir.resolve("src").resolve("app.js")));
    }

    @Test
    void invalidValuesAndCombinationsAreReportedAndUnknownKeysIgnored() throws Exception {
        // Holds an unknown top-level key, a thread count and timeout that cannot be accepted, and
        // a rules list given both as append and as override.
        final UserLevelSettingsAdapter user = new UserLevelSettingsAdapter(toml("""
                unknown-key = 3
                [analyzers.javascript]
                analysis-threads = -1
                file-analysis-timeout = "soon"
                [analyzers.javascript.rules]
                append = ["V7001=off"]
                override = ["V7002=off"]
                """));
        // Only the thread count and the timeout are reported; the unknown key is not listed, and
        // the rules clash is reported as a combination instead.
        assertEquals(Set.of(TomlKey.parse("analyzers.javascript.analysis-threads"), TomlKey.parse("analyzers.javascript.file-analysis-timeout")),
                user.getInvalidTomlKeysInInitialTomlTable());
        // The combination is an entry from the override key to the append key, in that order.
        final Map.Entry<TomlKey, TomlKey> rules =
                Map.entry(TomlKey.parse("analyzers.javascript.rules.override"), TomlKey.parse("analyzers.javascript.rules.append"));
        assertTrue(user.getInvalidSettingsCombinations().contains(rules));
        // Both keys of the clash remain present in the parsed table, while a key that was never
        // written is absent.
        assertTrue(user.initialTomlTableContainsKey(rules.getKey()) && user.initialTomlTableContainsKey(rules.getValue()));
        assertFalse(user.initialTomlTableContainsKey(TomlKey.parse("analyzers.javascript.fails.override")));
        final ProjectLevelSettingsAdapter project = new ProjectLevelSettingsAdapter(toml("""
                [analyzers.javascript.suppress-files]
                append = ["a.json"]
                override = ["b.json"]
                """));
        // The project level reports the same append and override clash for its suppress-file
        // lists.
        assertTrue(project.getInvalidSettingsCombinations().contains(Map.entry(
                TomlKey.parse("analyzers.javascript.suppress-files.override"), TomlKey.parse("analyzers.javascript.suppress-files.append"))));
    }

    @Test
    void theSixtyFourBitGroupIsSwitchedByItsDashedId() {
        // Although the group id starts with a digit and holds a dash, the parser returns the very
        // same constants for off and on.
        assertSame(X64GroupRuleControls.DISABLED, RuleControlsParser.INSTANCE.parse("64-bit=off"));
        assertSame(X64GroupRuleControls.ENABLED, RuleControlsParser.INSTANCE.parse("64-bit=on"));
    }
}
