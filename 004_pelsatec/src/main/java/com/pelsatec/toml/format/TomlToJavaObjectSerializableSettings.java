/*
 * Holds the TOML key spellings and helpers shared by settings classes that convert between TOML
 * tables and Java objects through JToml's serializable interface. The string constants name the
 * keys, and a few are parsed once into TomlKey objects. The helpers build the default rule-control
 * list, test for a leading glob wildcard, and decide whether a path or path mask is absolute after
 * stripping characters that the platform's path parser rejects.
 */
package com.pelsatec.toml.format;

import com.pelsatec.toml.format.parsers.AllRulesGroupRuleControls;
import com.pelsatec.toml.format.parsers.GaGroupRuleControls;
import com.pelsatec.toml.format.parsers.ValidRuleControl;

import io.github.wasabithumb.jtoml.key.TomlKey;
import io.github.wasabithumb.jtoml.serial.TomlSerializable;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base interface for objects that use serialization features of JToml and includes reusable constants.
 */
public interface TomlToJavaObjectSerializableSettings extends TomlSerializable {
    /**
     * As interface fields these are implicitly public, static and final; each holds the exact key
     * spelling used in the TOML file.
     */
    static final String ignoreUserSettingsStr = "ignore-user-settings";
    static final String checkForNewVersionStr = "check-for-new-version";
    static final String licenseFileStr = "license-file";
    static final String workingDirectoryStr = "working-directory";
    static final String versionStr = "version";
    static final String pluginsStr = "plugins";
    static final String analyzersStr = "analyzers";
    static final String WebStormStr = "WebStorm";
    static final String GoLandStr = "GoLand";
    static final String javascriptStr = "javascript";
    static final String golangStr = "golang";
    static final String helpLanguageStr = "help-language";
    static final String analysisThreadsStr = "analysis-threads";
    static final String rulesStr = "rules";
    static final String failsStr = "fails";
    static final String analysisPathsStr = "analysis-paths";
    static final String suppressFilesStr = "suppress-files";
    static final String fileAnalysisTimeoutStr = "file-analysis-timeout";
    static final String useProjectDirectoryStr = "use-project-directory";
    static final String pathStr = "path";
    static final String sourcetreeRootStr = "source-tree-root";
    static final String keepIntermediateFilesStr = "keep-intermediate-files";
    static final String allStr = "all";
    static final String overrideStr = "override";
    static final String appendStr = "append";

    /**
     * Parsed once when the interface initialises, so callers can reuse these keys instead of
     * parsing them again.
     */
    static final TomlKey OVERRIDE = TomlKey.parse(overrideStr);
    static final TomlKey APPEND = TomlKey.parse(appendStr);

    static final TomlKey PLUGINS = TomlKey.parse(pluginsStr);
    static final TomlKey ANALYZERS = TomlKey.parse(analyzersStr);
    static final TomlKey VERSION = TomlKey.parse(versionStr);
    static final TomlKey CHECK_FOR_NEW_VERSION = TomlKey.parse(checkForNewVersionStr);
    static final TomlKey LICENSE_FILE = TomlKey.parse(licenseFileStr);

    /**
     * Returns a new mutable list on each call, holding the all-rules group disabled and then the
     * GA group enabled, in that order.
     */
    @NotNull
    static List<ValidRuleControl> getAllRulesOffAndGaGroupOn() {
        final List<ValidRuleControl> result = new ArrayList<>();
        result.add(AllRulesGroupRuleControls.DISABLED);
        result.add(GaGroupRuleControls.ENABLED);
        return result;
    }

    static boolean startedWithGlobPatternSpecialCharacter(final @NotNull String value) {
        return value.startsWith("*") || value.startsWith("?");
    }

    /**
     * Because of the stripping, the result depends on the platform: if the path parser rejects
     * '*', a mask like "C:\src\*.js" becomes "C:\src\.js" and counts as absolute; an unparseable
     * string gives false.
     */
    static boolean isAbsolutePathOrPathMask(@NotNull final String pathOrPathMask) {
        final Path pathOrPathMaskWithOnlyValidCharacters = removeAllInvalidPathCharacters(pathOrPathMask);
        return pathOrPathMaskWithOnlyValidCharacters != null && pathOrPathMaskWithOnlyValidCharacters.isAbsolute();
    }

    // Repeatedly drops the character reported as invalid until the string parses as a path
    @Nullable
    private static Path removeAllInvalidPathCharacters(@NotNull String pathOrPathMask) {
        // Ends because each failed attempt deletes one character, so the string keeps shrinking
        // until it parses or reports no error position.
        while (true) {
            try {
                return Paths.get(pathOrPathMask);
            } catch (InvalidPathException e) {
                final int invalidIndex = e.getIndex();
                // A negative index means the parser gave no position for the bad character, so
                // nothing can be removed.
                if (invalidIndex < 0) {
                    return null;
                }
                pathOrPathMask = new StringBuilder(pathOrPathMask).deleteCharAt(invalidIndex).toString();
            }
        }
    }
}
