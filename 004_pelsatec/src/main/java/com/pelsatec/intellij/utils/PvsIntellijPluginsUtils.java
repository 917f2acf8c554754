package com.pelsatec.intellij.utils;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.pelsatec.License;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.PelsaTecException;
import com.pelsatec.Utils;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.MessageWindow;
import com.pelsatec.intellij.ui.UIBundle;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PvsIntellijPluginsUtils {

    private PvsIntellijPluginsUtils() {
    }

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw.
     */
    public final static @NotNull List<String> MAC_OS_PATHS = Arrays.asList("/usr/local/bin", "/opt/homebrew/bin");

    private final static @NotNull String PVS_DOWNLOAD_PAGE_URL = "https://analyzer-vendor.example/en/download/";

    public static @NotNull String PVS_STUDIO_DOTNET_EXECUTABLE_NAME;
    public static @NotNull String PVS_STUDIO_ANALYZER_EXECUTABLE_NAME;
    public static @NotNull String PVS_STUDIO_EXECUTABLE_NAME;
    public static @NotNull String PVS_STUDIO_JS_EXECUTABLE_NAME;
    public static @NotNull String PVS_STUDIO_GOLANG_EXECUTABLE_NAME;


    static {
        // The executable names are fixed once, when the class loads.
        if (PvsOSUtils.isWindows()) {
            PVS_STUDIO_DOTNET_EXECUTABLE_NAME = "PVS-Studio_Cmd.exe";
            PVS_STUDIO_ANALYZER_EXECUTABLE_NAME = "CompilerCommandsAnalyzer.exe";
            PVS_STUDIO_EXECUTABLE_NAME = "PVS-Studio.exe";
            PVS_STUDIO_JS_EXECUTABLE_NAME = "pvs-js.exe";
            PVS_STUDIO_GOLANG_EXECUTABLE_NAME = "pvs-golang.exe";
        } else {
            PVS_STUDIO_DOTNET_EXECUTABLE_NAME = "pvs-studio-dotnet";
            PVS_STUDIO_ANALYZER_EXECUTABLE_NAME = "pvs-studio-analyzer";
            PVS_STUDIO_EXECUTABLE_NAME = "pvs-studio";
            PVS_STUDIO_JS_EXECUTABLE_NAME = "pvs-js";
            PVS_STUDIO_GOLANG_EXECUTABLE_NAME = "pvs-golang";
        }
    }

    /**
     * Registry Path where info about current PVS-Studio updated and relevant
     */
    private static @NotNull String getMachineLevelRegistryPath() {
        if (is64BitOS())
            return "SOFTWARE\\Wow6432Node\\ProgramVerificationSystems\\PVS-Studio";
        else
            return "SOFTWARE\\ProgramVerificationSystems\\PVS-Studio";
    }

    private static boolean is64BitOS() {
        boolean is64Bit;
        if (System.getProperty("os.name").contains("Windows")) {
            // On Windows the ProgramFiles(x86) variable marks a 64-bit OS even under a 32-bit JVM.
            // Elsewhere os.arch reports the JVM architecture.
            is64Bit = (System.getenv("ProgramFiles(x86)") != null);
        } else {
            is64Bit = (System.getProperty("os.arch").contains("64"));
        }
        return is64Bit;
    }

    /**
     * Replace any occurrences of wildcard characters (* and ?)
     */
    public static @NotNull String replaceWildCardCharset(@NotNull String mask) {
        String result = mask;
        // Wildcards are removed rather than translated, e.g. "*.java" becomes ".java".
        if (result.contains("*")) result = result.replace("*", "");
        if (result.contains("?")) result = result.replace("?", "");
        return result;
    }

    /**
     * Generate a regular expression from a wildcard mask pattern
     */
    private static @NotNull String getWildCardMaskRegex(@NotNull String maskWithCards) {
        // The '.' must be escaped before '*' becomes ".*", or the dots just produced would be
        // escaped too, e.g. "*.java" gives ".*\.java". Other regex metacharacters in a mask are
        // escaped first, so they match literally.
        return maskWithCards
                .replaceAll("[\\\\\\[\\]{}()+^$|]", "\\\\$0")
                .replace(".", "\\.")
                .replace("*", ".*")
                .replace("?", ".");
    }

    private static boolean normalizedWildCardMaskRegexMatched(@NotNull String normalizedWildCardMaskRegex, @NotNull String matchString) {
        // The pattern is compiled on every call, and a mask that forms an invalid regex throws
        // PatternSyntaxException.
        return Pattern.compile(normalizedWildCardMaskRegex).matcher(matchString).find();
    }

    /**
     * Returns a list of masks with added elements to ensure correct filtering.
     * The original masks themselves are not changed.
     */
    public static @NotNull List<String> getMasksPreparedForFiltering(@NotNull ApplicationSettings pluginSettings) {
        return Stream.concat(
                pluginSettings.FileMasks.string.stream().map(mask -> "*/" + mask),
                pluginSettings.PathMasks.string.stream().map(mask -> "*" + mask + "*")
        ).collect(Collectors.toList());
    }

    /**
     * Checks whether a filename matches any of the transmitted masks.
     * If the absoluteFilePath match any of the mask list, then the absoluteFilePath's MUST be excluded
     */
    public static boolean pathIsExcludedPluginSpecific(@NotNull ApplicationSettings pluginSettings, @NotNull String absoluteFilePath) {
        return getMasksPreparedForFiltering(pluginSettings)
                .stream()
                .anyMatch(pm -> fitsWildCardMask(absoluteFilePath, pm));
    }

    /**
     * Checks if the path matches the mask
     * The special characters "?" and "*" are supported.
     *
     * @param path path that needs to be checked for a match with the mask
     * @param mask mask for file name/path checking
     * @return returns TRUE if the path matches the mask
     */
    public static boolean fitsWildCardMask(@NotNull String path, @NotNull String mask) {
        // An empty path or an empty mask never matches.
        if (path.isEmpty() || mask.isEmpty()) return false;
        String pathNormalized = Utils.normalizePath(path);
        String maskNormalized = Utils.normalizePath(mask);

        String normalizedWildCardMaskRegex = getWildCardMaskRegex(maskNormalized);

        // A '/' is appended before the '$' anchor only when the raw mask ends in a slash or
        // backslash and the converted regex does not already end in '/', so such a mask must match
        // up to a trailing separator.
        String lastSlash = ((!mask.endsWith("/") && !mask.endsWith("\\")) || normalizedWildCardMaskRegex.endsWith("/")) ? "" : "/";
        // The '^' and '$' anchors make find() match the whole normalized path, not a fragment of
        // it.
        return normalizedWildCardMaskRegexMatched("^" + normalizedWildCardMaskRegex + lastSlash + "$", pathNormalized);
    }

    public enum CoreType {
        PVS_STUDIO_EXE,
        PVS_STUDIO_CMD,
        PVS_STUDIO_JS,
        PVS_STUDIO_GOLANG
    }

    /**
     * Возвращает версию ядра PVS-Studio
     *
     * @return Возвращает major & minor установленной версии ядра PVS-Studio.
     * Если ядро отсутствует, то возвращает версию по умолчанию
     */
    public static @NotNull VersionMajorMinor getCoreVersion(@NotNull CoreType pvsCoreType) {
        // The result is DEFAULT when the executable is not found or the output has fewer than two
        // dot-separated parts. It is CORE_NOTE_SUPPORTED when the output is empty, the exit code
        // is non-zero or the first line has no digit. For example, "Version 7.30.1" is cut to
        // "7.30.1", which gives major 7 and minor 30.
        String pelsaTecExecutablePath = getPelsaTecCoreFileForGetVersion(pvsCoreType);
        if (pelsaTecExecutablePath != null) {
            Pair<List<String>, Integer> stdoutAndExitCode = execConsoleRequest(new String[]{pelsaTecExecutablePath, "--version"});
            List<String> stdout = stdoutAndExitCode.getLeft();
            int exitCode = stdoutAndExitCode.getRight();
            if (stdout.isEmpty()) {
                // Пустой вывод: ядро не поддерживает опцию --version
                return VersionMajorMinor.CORE_NOTE_SUPPORTED;
            }
            if (exitCode != 0) {
                // Если произошла ошибка при выполнении,
                // то считаем, что ядро не поддерживается
                return VersionMajorMinor.CORE_NOTE_SUPPORTED;
            }
            // Версия берётся из первой строки вывода
            String firstStdoutString = stdout.get(0);
            int firstNumberCharIndex = -1;
            for (int i = 0; i < firstStdoutString.length(); i++) {
                if (Character.isDigit(firstStdoutString.charAt(i))) {
                    firstNumberCharIndex = i;
                    break;
                }
            }
            if (firstNumberCharIndex == -1)
                return VersionMajorMinor.CORE_NOTE_SUPPORTED;

            String versionString = firstStdoutString.substring(firstNumberCharIndex);
            String[] numbers = versionString.split("\\.");

            // Формат версии - major.minor(.patch)*
            if (numbers.length >= 2) {
                int major = tryParseInteger(numbers[0], 0);
                int minor = tryParseInteger(numbers[1], 0);
                return new VersionMajorMinor(major, minor);
            }
        }
        return VersionMajorMinor.DEFAULT;
    }

    private static int tryParseInteger(@Nullable String input, int defaultValue) {
        // A null or empty input yields defaultValue without any parsing.
        if (input == null || input.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(input);
        } catch (Exception ex) {
            try {
                long res = Long.parseLong(input);
                if (res > Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
            } catch (NumberFormatException ignored) {
            }
            return defaultValue;
        }
    }

    /**
     * Parses plugin version and returns its major and minor version.
     */
    public static @NotNull VersionMajorMinor getPluginVersion(@NotNull PelsaTecPlugin<?, ?> pelsaTecPlugin) {
        String pluginMajorMinorVersion = pelsaTecPlugin.getPluginMajorMinorVersion();
        if (pluginMajorMinorVersion.isEmpty())
            return VersionMajorMinor.DEFAULT;

        // For example, "7.30" gives 7 and 30, while "7" alone gives DEFAULT.
        String[] versionStringSplit = pluginMajorMinorVersion.split("\\.");
        if (versionStringSplit.length < 2)
            return VersionMajorMinor.DEFAULT;

        return new VersionMajorMinor(tryParseInteger(versionStringSplit[0], 0), tryParseInteger(versionStringSplit[1], 0));
    }

    /**
     * Returns the path to the corresponding core type file to be used for getting its version
     */
    private static @Nullable String getPelsaTecCoreFileForGetVersion(@NotNull CoreType pvsCoreType) {
        switch (pvsCoreType) {
            case PVS_STUDIO_CMD:
                return PvsIntellijPluginsUtils.getPelsaTecDotnetExecutablePath();
            case PVS_STUDIO_EXE:
                return PvsIntellijPluginsUtils.getPelsaTecExecutablePath();
            case PVS_STUDIO_JS:
                return PvsIntellijPluginsUtils.getPelsaTecJSAnalyzerExecutablePath();
            case PVS_STUDIO_GOLANG:
                return PvsIntellijPluginsUtils.getPelsaTecGoLangAnalyzerExecutablePath();
        }
        // This is reached only if a CoreType constant has no case above.
        throw new PelsaTecException("Unknown type core used from enum PvsIntellijPluginsUtils.CoreType");
    }


    /**
     * Runs the command and returns its output lines and exit code
     */
    private static @NotNull Pair<List<String>, Integer> execConsoleRequest(@Nullable String[] args) {
        // Пустая команда не запускается
        if (args == null || args.length == 0) {
            // An exit code of -1 with no output means nothing ran, and getCoreVersion then reports
            // the core as not supported.
            return Pair.of(Collections.emptyList(), -1);
        }

        int exitCode = -1;
        List<String> stdout = new ArrayList<>();
        try {
            final ProcessBuilder processBuilder = new ProcessBuilder(args);
            // Stderr is merged into stdout so one loop drains both and the child cannot block on a
            // full stderr pipe. Merged stderr lines also count toward the line checks made by
            // callers.
            processBuilder.redirectErrorStream(true);
            final Process process = processBuilder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                // Output is read to EOF before waitFor(), because waiting first could stall once the
                // child fills the pipe buffer.
                while ((line = reader.readLine()) != null)
                    stdout.add(line);
            }
            process.waitFor();
            exitCode = process.exitValue();
        } catch (InterruptedException | IOException e) {
            String arguments = String.format("Arguments: %s", Arrays.toString(args));
            // Without mPvs a failure is rethrown. With it, the failure is recorded and whatever
            // lines were read are returned, with exit code -1 if exitValue() was never reached.
            if (mPvs == null) {
                throw new PelsaTecException(arguments, e);
            }
            mPvs.addPluginFailToTable(e, arguments);
        }
        return Pair.of(stdout, exitCode);
    }

    /**
     * Formed a commands line(CMD) for launching a special application PVS-Studio_Cmd.exe which puts
     * the license data passed to it(username, serialNumber) in the registry or in a file (on *nix OS) to then be
     * correctly used by the PVS Analyzer kernels.
     *
     * @param pelsaTecLicenseUpdaterExecutablePath path where PVS Core-utilits to manage licences expected
     * @param user                                  - PVS-Studio username
     * @param serialNumber                          - PVS-Studio serial number
     * @return command line as a String array
     */
    private static @Nullable String[] getPelsaTecLicenseUpdateCmd(@NotNull String pelsaTecLicenseUpdaterExecutablePath, @NotNull String user, @NotNull String serialNumber) {
        // Windows takes named options, while Linux and macOS take positional arguments. On any
        // other OS this returns null, which execConsoleRequest treats as an empty command.
        if (PvsOSUtils.isWindows())
            return new String[]{pelsaTecLicenseUpdaterExecutablePath, "credentials", "--username", user, "--serialNumber", serialNumber};
        if (PvsOSUtils.isUnix() || PvsOSUtils.isMac())
            return new String[]{pelsaTecLicenseUpdaterExecutablePath, "credentials", user, serialNumber};
        return null;
    }

    /**
     * Forms a command line (CMD) to check the license with the given executable
     *
     * @param executable  path to an executable like PVS-Studio or pvs-studio that checks the license
     * @param licensePath if license is file-based, provide path to license file
     * @return command line as a String array
     */
    private static @Nullable String[] getPelsaTecCheckRegCmd(@NotNull String executable, @NotNull String licensePath) {
        // An empty licensePath leaves out "--lic-file". Windows passes "--checkreg=yes" as one
        // argument, while Linux and macOS pass it as two.
        if (PvsOSUtils.isWindows()) {
            if (licensePath.isEmpty()) return new String[]{executable, "--checkreg=yes"};
            else return new String[]{executable, "--checkreg=yes", "--lic-file", licensePath};
        } else if (PvsOSUtils.isUnix() || PvsOSUtils.isMac()) {
            if (licensePath.isEmpty()) return new String[]{executable, "--checkreg", "yes"};
            else return new String[]{executable, "--checkreg", "yes", "--lic-file", licensePath};
        }
        return null;
    }

    /**
     * Updates the current license via asking PVS Core-utilit to store the credentials
     */
    public static void updateLicenseFile(@NotNull String username, @NotNull String serialNumber, @NotNull Project project) {
        String pelsaTecLicenseUpdaterExecutablePath = getPelsaTecLicenseUpdaterExecutablePath();
        if (pelsaTecLicenseUpdaterExecutablePath == null) {
            // The name shown here matches the executable that
            // getPelsaTecLicenseUpdaterExecutablePath looks for on each OS.
            PvsIntellijPluginsUtils.openPvsSiteToDownload(
                    UIBundle.message("coreNotFoundMessage"),
                    PvsOSUtils.isWindows() ? PvsIntellijPluginsUtils.PVS_STUDIO_DOTNET_EXECUTABLE_NAME : PvsIntellijPluginsUtils.PVS_STUDIO_ANALYZER_EXECUTABLE_NAME,
                    project);
            return;
        }

        // Output and exit code are ignored here. Whether the credentials were accepted shows only
        // in the later license check.
        execConsoleRequest(
                getPelsaTecLicenseUpdateCmd(pelsaTecLicenseUpdaterExecutablePath, username, serialNumber)
        );
    }

    /**
     * While this is null, process failures in execConsoleRequest throw PelsaTecException instead
     * of being recorded.
     */
    public static PelsaTecPlugin<?, ?> mPvs;

    /**
     * Gets the current license information via the PVS-Studio core
     *
     * @return pvs-studio license
     */
    public static @Nullable License getLicenseFromPelsaTecExe(@NotNull String username, @NotNull String serialNumber, @NotNull Project project) {
        // no credentials given: an empty license is returned
        if (username.isEmpty() && serialNumber.isEmpty()) return new License();

        // This runs whenever at least one of the two credentials is non-empty.
        updateLicenseFile(username, serialNumber, project);

        if (!PvsOSUtils.isWindows()) {
            // On Linux and macOS the updater stores the credentials in the global license file, so
            // that file is the one checked.
            return checkLicenseFile(ApplicationSettings.getGlobalLicenseFilePath());
        } else {
            File tempLicenseFile = null;
            try {
                // On Windows the credentials are written to a temporary .lic file as username,
                // line separator, serial number, and the file is passed via "--lic-file". The
                // finally block deletes it whether the check succeeds or fails.
                tempLicenseFile = Files.createTempFile(null, ".lic").toFile();
                try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempLicenseFile), StandardCharsets.UTF_8))) {
                    out.write(username);
                    out.write(System.lineSeparator());
                    out.write(serialNumber);
                }
                return checkLicenseFile(tempLicenseFile.getAbsolutePath());
            } catch (IOException e) {
                if (mPvs != null)
                    mPvs.addPluginFailToTable(e, "Can't create temp license file: " + tempLicenseFile);
                return null;
            } finally {
                if (tempLicenseFile != null && tempLicenseFile.exists())
                    tempLicenseFile.delete();
            }
        }
    }

    /**
     * Checks for the presence of a validLicense and returns information about it
     *
     * @return pvs-studio validLicense
     */
    public static @Nullable License checkLicenseFile(@NotNull String licensePath) {
        String pelsaTecCmdExePath = getPelsaTecExecutablePath();
        // A null result means the checker executable was not found, while unexpected output yields
        // an empty License.
        if (pelsaTecCmdExePath == null) return null;

        Pair<List<String>, Integer> stdoutAndExitCode = execConsoleRequest(
                getPelsaTecCheckRegCmd(pelsaTecCmdExePath, licensePath)
        );
        List<String> stdout = stdoutAndExitCode.getLeft();
        License license = new License();
        // Exactly three output lines are expected, in the order status, type, timeout. Any other
        // count returns a License with default fields, and the third line must be a decimal number
        // for Long.parseLong.
        if (stdout.size() == 3) {
            license.status = stdout.get(0);
            license.type = stdout.get(1);
            license.timeout = Long.parseLong(stdout.get(2));
        }
        return license;
    }

    /**
     * This is a cache. Empty means not resolved yet, and once set it is never recomputed.
     */
    private static @NotNull String modulePath = "";

    /**
     * Returns the PVS-Studio installation folder
     * If it is not found, returns the default installation folder (C:\Program Files (x86)\PVS-Studio)
     */
    public static @NotNull String GetModuleDirectory() {
        if (!modulePath.isEmpty()) return modulePath;

        String defaultPvsDirectory = System.getenv("ProgramFiles(x86)") + File.separator + "PVS-Studio";
        String pvsDirectory;
        // A 64-bit OS reads the Wow6432Node view of the key.
        final String registryPath = getMachineLevelRegistryPath();

        try {
            // stderr output is silenced while reading the registry
            suppressErr();
            try {
                pvsDirectory = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, registryPath, "InstallDir");
            } finally {
                restoreErr();
            }

            // The registry value is used only if it is non-blank and the folder exists.
            if (pvsDirectory != null && !pvsDirectory.trim().isEmpty() && Files.exists(Paths.get(pvsDirectory))) {
                modulePath = pvsDirectory;
            } else {
                // PATH is split on ';', the Windows separator. The first entry containing x64 plus
                // the executable wins, and the entry itself, without x64, is cached.
                String[] paths = System.getenv("PATH").split(";");
                for (String path : paths) {
                    pvsDirectory = path + File.separator + "x64" + File.separator + PVS_STUDIO_EXECUTABLE_NAME;
                    if (Files.exists(Paths.get(pvsDirectory))) {
                        modulePath = path;
                        return modulePath;
                    }
                }
                modulePath = defaultPvsDirectory;
            }
        } catch (Exception e) {
            modulePath = defaultPvsDirectory;
            e.printStackTrace();
        }

        return modulePath;
    }

    private static PrintStream systemErr;

    private static void suppressErr() {
        systemErr = System.err;
        final PrintStream newErr = new PrintStream(new ByteArrayOutputStream());
        System.setErr(newErr);
    }

    private static void restoreErr() {
        System.setErr(systemErr);
    }

    private static @NotNull Boolean checkFileExist(String pelsatec) {
        File file = new File(pelsatec);
        // A directory with the executable's name does not count.
        return file.exists() && file.isFile();
    }

    // Возвращает путь к PVS анализатору, проверяя папку модуля (Windows) или PATH (*nix)

    /**
     * @param nixExecutable                         name of an executable file under *nix
     * @param winExecutable                         name of an executable file under Windows
     * @param winInstallationSubfolderPathSeparator subfolder part of the path between the module folder and the executable
     *                                              under Windows, e.g. File.separator + "x64" + File.separator
     * @return PVS Studio executable full path
     */
    private static @Nullable String getPelsaTecPath(String nixExecutable, String winExecutable, String winInstallationSubfolderPathSeparator) {
        // On macOS, MAC_OS_PATHS is searched before PATH. PATH is split on ':' and the first hit
        // wins. On Windows only the module directory is checked, and on any other OS the result is
        // null.
        String pelsatec = "";

        if (PvsOSUtils.isUnix() || PvsOSUtils.isMac()) {
            // on macOS the Homebrew folders are checked first
            if (PvsOSUtils.isMac()) {
                for (String path : MAC_OS_PATHS) {
                    pelsatec = path + "/" + nixExecutable;
                    if (checkFileExist(pelsatec))
                        return pelsatec;
                }
            }

            String[] paths = System.getenv("PATH").split(":");
            for (String path : paths) {
                pelsatec = path + "/" + nixExecutable;
                if (checkFileExist(pelsatec))
                    return pelsatec;
            }
        } else if (PvsOSUtils.isWindows()) {
            // Folder of module
            pelsatec = GetModuleDirectory() + winInstallationSubfolderPathSeparator + winExecutable;
            if (checkFileExist(pelsatec))
                return pelsatec;
        }
        return null;
    }

    // so, here we are just call getPelsaTecPath() with per-case wanted the fullest executable path

    public static @Nullable String getPelsaTecDotnetExecutablePath() {
        return getPelsaTecPath(PVS_STUDIO_DOTNET_EXECUTABLE_NAME, PVS_STUDIO_DOTNET_EXECUTABLE_NAME, File.separator);
    }

    public static @Nullable String getPelsaTecAnalyzerExecutablePath() {
        return getPelsaTecPath(PVS_STUDIO_ANALYZER_EXECUTABLE_NAME, PVS_STUDIO_ANALYZER_EXECUTABLE_NAME, File.separator);
    }

    public static @Nullable String getPelsaTecJSAnalyzerExecutablePath() {
        return getPelsaTecPath(PVS_STUDIO_JS_EXECUTABLE_NAME, PVS_STUDIO_JS_EXECUTABLE_NAME, File.separator + "pvs-js" + File.separator);
    }

    public static @Nullable String getPelsaTecGoLangAnalyzerExecutablePath() {
        return getPelsaTecPath(PVS_STUDIO_GOLANG_EXECUTABLE_NAME, PVS_STUDIO_GOLANG_EXECUTABLE_NAME, File.separator + "pvs-golang" + File.separator);
    }

    public static @Nullable String getPelsaTecExecutablePath() {
        return getPelsaTecPath(PVS_STUDIO_EXECUTABLE_NAME, PVS_STUDIO_EXECUTABLE_NAME, File.separator + "x64" + File.separator);
    }

    private static @Nullable String getPelsaTecLicenseUpdaterExecutablePath() {
        // The license updater is the analyzer executable on Linux and macOS and the dotnet
        // executable on Windows.
        return getPelsaTecPath(PVS_STUDIO_ANALYZER_EXECUTABLE_NAME, PVS_STUDIO_DOTNET_EXECUTABLE_NAME, File.separator);
    }

    /**
     * To notify if running on Windows ARM & related exceptional case
     */

    public static boolean notifyWindowsArmIfNeed_IDEA(@NotNull Project project, @NotNull String... lines) {
        // This returns true only if some line equals the text exactly, so the text has to match
        // the core's output verbatim.
        return notifyIfNeed("The PVS-Studio Java analyzer core does not support the ARM JDK on Windows. Please use the x64 JDK to run the Java analyzer core. Please contact us at 'https://analyzer-vendor.example/en/about-feedback/' if you are interested in PVS-Studio support for ARM JDK on Windows.",
                UIBundle.message("pvs_studio_not_support_windows_arm"),
                null,
                project,
                lines);
    }

    public static void notifyWindowsArmIfNeed_IDEA(@NotNull String line,
                                                   @Nullable ProgressIndicator indicator,
                                                   @NotNull Project project) {
        notifyIfNeed("The PVS-Studio Java analyzer core does not support the ARM JDK on Windows. Please use the x64 JDK to run the Java analyzer core. Please contact us at 'https://analyzer-vendor.example/en/about-feedback/' if you are interested in PVS-Studio support for ARM JDK on Windows.",
                UIBundle.message("pvs_studio_not_support_windows_arm"),
                indicator,
                project,
                line);
    }

    private static boolean notifyIfNeed(@NotNull String messageForMessageBox,
                                        @Nullable ProgressIndicator indicator,
                                        @NotNull Project project,
                                        boolean condition) {
        if (!condition) return false;
        // The indicator is cancelled before the message is shown, so the running task stops.
        if (indicator != null) indicator.cancel();
        MessageWindow.showMessageWithLink(messageForMessageBox, project);
        return true;
    }

    /**
     * Shows the message box if any of the lines equals the expected message
     */
    private static boolean notifyIfNeed(@NotNull String expectedMessage,
                                        @NotNull String messageForMessageBox,
                                        @Nullable ProgressIndicator indicator,
                                        @NotNull Project project,
                                        @NotNull String... lines) {
        if (!Arrays.asList(lines).contains(expectedMessage)) return false;
        if (indicator != null) indicator.cancel();
        MessageWindow.showMessageWithLink(messageForMessageBox, project);
        return true;
    }

    public static void openPvsSiteToDownload(@NotNull String dialogMessage,
                                             @NotNull String pvsExecutableName,
                                             @NotNull Project project) {
        // dialogMessage is a format string whose placeholder receives the executable name, so a
        // literal '%' in it must be written "%%".
        int answer = showOptionDialog(dialogMessage, pvsExecutableName);
        // Only Yes opens the browser. No, or closing the dialog, does nothing.
        if (answer == JOptionPane.YES_OPTION) {
            DesktopApi.tryDesktopBrowse(PVS_DOWNLOAD_PAGE_URL, project);
        }
    }

    private static int showOptionDialog(@NotNull String dialogMessage,
                                        @NotNull String pvsExecutableName) {
        return JOptionPane.showOptionDialog(
                null,
                String.format(dialogMessage, pvsExecutableName),
                PelsaTecPlugin.EXTENSION_ID,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                null,
                null
        );
    }
}
