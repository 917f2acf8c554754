/*
 * Static helpers for the SonarQube side: reading boolean settings, finding the native analyzer
 * executable and comparing its version with this plugin's. They also resolve paths and settings
 * values and filter duplicates from streams. pvsCompatibleVersions runs whatever
 * getPelsaTecExecutablePath finds, and both of its version strings pass through majorMinor. The
 * settings reader shares the first-match tag lookup in getElementText. The class holds no state
 * besides constant names and folders.
 */
package com.pelsatec.utils;

import com.pelsatec.PvsOSUtils;
import com.pelsatec.Version;
import com.pelsatec.rules.IssuesLoaderSensor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sonar.api.config.Configuration;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class PvsUtils {
    private static final List<String> MAC_OS_PATHS = Arrays.asList("/usr/local/bin", "/opt/homebrew/bin");
    private static final String NIX_EXECUTABLE_NAME = "pvs-studio";
    private static final String WIN_EXECUTABLE_NAME = "PVS-Studio.exe";

    private PvsUtils() {}

    /**
     * An absent key counts as false.
     */
    public static boolean booleanPropertyIsSet(final Configuration config, final String key) {
        return config.getBoolean(key).orElse(false);
    }

    public static boolean isWindows() {
        return PvsOSUtils.isWindows();
    }

    /**
     * On macOS the Homebrew folders are searched before PATH; on Windows only the install folder.
     */
    public static String getPelsaTecExecutablePath() {
        if (isWindows()) {
            // If ProgramFiles(x86) is unset, the path starts with the text "null" and is then
            // looked up relative to the working directory.
            final String path = System.getenv("ProgramFiles(x86)") + File.separator + "PVS-Studio"
                    + File.separator + "x64" + File.separator + WIN_EXECUTABLE_NAME;
            return new File(path).isFile() ? path : null;
        }
        final String envPath = System.getenv("PATH");
        // Copied into a new ArrayList because the lists from Arrays.asList and List.of reject
        // addAll.
        final List<String> folders = new ArrayList<>(PvsOSUtils.isMac() ? MAC_OS_PATHS : List.of());
        if (envPath != null) {
            // PATH is split on ':' only, which suits the Unix systems that reach this point, since
            // Windows returned above.
            folders.addAll(Arrays.asList(envPath.split(":")));
        }
        // The first folder holding a regular file of that name wins. For example, on macOS
        // /usr/local/bin/pvs-studio is taken before any copy in PATH.
        for (String folder : folders) {
            final File file = new File(folder, NIX_EXECUTABLE_NAME);
            if (file.isFile()) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * No library form of the native analyzer is known, so only the executable is looked for.
     */
    public static String getPelsaTecLibraryPath() {
        return null;
    }

    /**
     * The installed analyzer (first line of its "--version" output, e.g. "7.39.100930") must not be
     * newer than this plug-in by major and minor version. Without an analyzer there is nothing to
     * compare.
     */
    public static boolean pvsCompatibleVersions() {
        final String executable = getPelsaTecExecutablePath();
        if (executable == null) {
            return true;
        }
        String firstLine = null;
        try {
            // Stderr is merged into stdout, so an error line printed first is read as the version;
            // majorMinor then returns null unless it holds numbers.
            final Process process = new ProcessBuilder(executable, "--version").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                firstLine = reader.readLine();
            }
            // A start failure or an interruption goes to the catch, and firstLine may stay null,
            // which majorMinor turns into "compatible".
            process.waitFor();
        } catch (Exception e) {
            IssuesLoaderSensor.LOGGER.debug("Can't get the version of {}", executable);
        }
        // If either version has no readable major and minor, the check passes instead of blocking.
        final int[] installed = majorMinor(firstLine);
        final int[] plugin = majorMinor(Version.CURRENT_VERSION);
        if (installed == null || plugin == null) {
            return true;
        }
        // E.g. with plugin 7.40, installed 7.39 passes, 7.41 fails and 6.99 passes because its
        // major is lower.
        return installed[0] < plugin[0] || (installed[0] == plugin[0] && installed[1] <= plugin[1]);
    }

    private static int[] majorMinor(final String version) {
        if (version == null) {
            return null;
        }
        // Leading non-digits are stripped and the rest is split on dots: "v7.39.100930" gives
        // ["7","39","100930"], and "7" alone gives one part, so null.
        final String[] numbers = version.replaceFirst("^\\D*", "").split("\\.");
        try {
            // Only the first two parts are parsed: in "7.39-beta" the part "39-beta" throws, so
            // the result is null.
            return numbers.length < 2 ? null : new int[]{Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A relative path is taken from baseDir. Null when the file does not exist.
     */
    public static String getCorrectPath(final String path, final String baseDir) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            // E.g. "out/report.plog" with baseDir "/proj" gives "/proj/out/report.plog" when that
            // file exists.
            file = new File(baseDir, path);
        }
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Reads SourceTreeRoot from the analyzer's settings file (ApplicationSettings XML); with
     * UseSolutionDirAsSourceTreeRoot set, the base directory is the root. Null when neither is set.
     */
    public static String getSourceTreeRootFromSettings(final String settingsPath, final String baseDir) {
        // Any failure to read or parse the file, including its absence, is logged and gives null.
        try {
            final Document settings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(settingsPath));
            // Checked first, so it overrides a SourceTreeRoot value; a missing tag gives null,
            // which parseBoolean reads as false.
            if (Boolean.parseBoolean(getElementText(settings, "UseSolutionDirAsSourceTreeRoot"))) {
                return baseDir;
            }
            final String root = getElementText(settings, "SourceTreeRoot");
            // Surrounding spaces are trimmed, and an all-space value counts as unset.
            return root == null || root.trim().isEmpty() ? null : root.trim();
        } catch (Exception e) {
            IssuesLoaderSensor.LOGGER.warn("Can't read the settings file: {}", settingsPath);
            return null;
        }
    }

    private static String getElementText(final Document document, final String tagName) {
        final NodeList nodes = document.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * "report.plog" gives "plog"; a name without a dot gives "".
     */
    public static String getExtension(final String fileName) {
        final int dot = fileName.lastIndexOf('.');
        // The last dot anywhere counts: "a.b.plog" gives "plog", a trailing dot gives "", and a
        // path like "dir.v1/report" gives "v1/report".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static <T> Predicate<T> distinctByKey(final Function<? super T, ?> keyExtractor) {
        // Each returned predicate has its own map of seen keys, so one predicate must serve the
        // whole stream; the concurrent map lets a parallel stream share it.
        final Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        // putIfAbsent returns null only for the first element with a given key, so later
        // duplicates fail the test. A null key throws, because ConcurrentHashMap rejects null
        // keys.
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
