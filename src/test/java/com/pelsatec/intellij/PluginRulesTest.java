/*
 * Checks plug-in behaviour that needs no window: finding a warning's line again through the hashes
 * of its text and neighbours, excluding paths by mask and by extension, and the group and rule
 * switches of the warning settings. Each test opens a new project in its own temporary folder
 * after deleting the global settings file, so every case starts from the default settings. The
 * settings test then reads that same file back to see that a group switch was written out.
 */
package com.pelsatec.intellij;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.ProjectManager;
import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;
import com.pelsatec.intellij.WarningConfiguration.GroupStatus;
import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningPosition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the IDE plug-in that need no windows: finding a warning's line again after edits,
 * excluded paths and the group and rule switches of the Warnings settings page.
 */
class PluginRulesTest {
    /**
     * JUnit creates a new empty folder for each test; it becomes the project folder and holds the
     * source files the line search reads.
     */
    @TempDir
    Path dir;
    private PelsaTecPluginImpl plugin;

    @BeforeEach
    void openProject() throws Exception {
        // Without this delete, a test would see whatever an earlier test saved; the group-status
        // test relies on the defaults for its CUSTOM start and reads back the file it writes.
        Files.deleteIfExists(Path.of(ApplicationSettings.getGlobalSettingsFilePath()));
        // The cast reaches members of the implementation that the tests call, such as the
        // path-exclusion check and the model.
        plugin = (PelsaTecPluginImpl) ProjectManager.getInstance().loadAndOpenProject(dir.toString())
                .getComponent(PelsaTecPlugin.class);
    }

    /**
     * Hashes a warning's previous, current and next lines; a null neighbour becomes 0, which the
     * third line-search case uses to give only the current line's text.
     */
    private static NavigationInfo navigation(String previous, String current, String next) {
        return new NavigationInfo(previous == null ? 0 : Warning.getHashCodePVS(previous), Warning.getHashCodePVS(current),
                next == null ? 0 : Warning.getHashCodePVS(next));
    }

    @Test
    void warningLineIsFoundByItsHashAfterTheCodeMoved() throws Exception {
        final Path file = Files.writeString(dir.resolve("A.cs"), "int a;\nint b;\nint c;\nint d;");
        final WarningsModel model = plugin.getModel();
        // reported at line 1; the code moved to the last line of a file without a final line break
        assertEquals(4, model.findLine(new WarningPosition(file.toString(), 1, 1, 1, 1, navigation("int c;", "int d;", null))));
        assertEquals(2, model.findLine(new WarningPosition(file.toString(), 3, 3, 1, 1, navigation("int a;", "int b;", "int c;"))));
        // unknown text keeps the reported line
        assertEquals(3, model.findLine(new WarningPosition(file.toString(), 3, 3, 1, 1, navigation(null, "gone", null))));
    }

    @Test
    void excludedPathsFollowTheFileAndPathMasks() {
        // The parentheses in the second mask have to match literally for the second path below to
        // count as excluded.
        plugin.getConfig().PathMasks.string = List.of("/third_party/", "/lib(1)/");
        assertTrue(plugin.pathIsExcludedPluginSpecific("/work/app/third_party/lib/a.cpp"));
        assertTrue(plugin.pathIsExcludedPluginSpecific("/work/app/lib(1)/a.cpp"));
        // No mask covers this path, so it is expected to be excluded by its .tlh extension alone;
        // the next line shows '.tlh' in the middle of a name does not count.
        assertTrue(plugin.pathIsExcludedPluginSpecific("/work/app/src/gen.tlh"));
        assertFalse(plugin.pathIsExcludedPluginSpecific("/work/app/src/a.tlh.cpp"));
        assertFalse(plugin.pathIsExcludedPluginSpecific("/work/app/src/a.cpp"));
    }

    @Test
    void groupStatusFollowsTheGroupSwitchAndItsRulesAndIsSaved() throws Exception {
        final WarningConfiguration configuration = plugin.getWarningConfiguration();
        // Switching this rule off later turns the fully enabled C# group back to CUSTOM.
        final WarningDescription v3001 = new WarningDescription("V3001", "");
        // the default settings switch off a few C# rules, such as V3059
        assertEquals(GroupStatus.CUSTOM, configuration.getGroupStatus(WarningLanguage.CS, WarningGroup.GA));
        // Enabling the whole group turns on the rules the defaults had switched off, such as
        // V3059.
        configuration.setGroupStatus(WarningLanguage.CS, WarningGroup.GA, GroupStatus.ENABLED);
        assertEquals(GroupStatus.ENABLED, configuration.getGroupStatus(WarningLanguage.CS, WarningGroup.GA));
        assertTrue(configuration.shouldExecuteRule(new WarningDescription("V3059", "")));
        // One disabled rule inside an enabled group makes the group's status CUSTOM again.
        configuration.setWarningEnabled(v3001, false);
        assertEquals(GroupStatus.CUSTOM, configuration.getGroupStatus(WarningLanguage.CS, WarningGroup.GA));
        assertFalse(configuration.shouldExecuteRule(v3001));
        // After the C# group is disabled its rules, such as V3080, stop running, while V501 still
        // runs.
        configuration.setGroupStatus(WarningLanguage.CS, WarningGroup.GA, GroupStatus.DISABLED);
        assertFalse(configuration.shouldExecuteRule(new WarningDescription("V3080", "")));
        assertTrue(configuration.shouldExecuteRule(new WarningDescription("V501", "")));
        // The switch is written to the global settings file at once, as an element that disables
        // the group's analysis.
        assertTrue(Files.readString(Path.of(ApplicationSettings.getGlobalSettingsFilePath()))
                .contains("<DisableGAAnalysisCs>true</DisableGAAnalysisCs>"));
        // The rule list the settings work from must hold no Java rules.
        assertTrue(configuration.getWarningsDescriptions().stream().noneMatch(d -> d.getLanguage() == WarningLanguage.JAVA));
    }
}
