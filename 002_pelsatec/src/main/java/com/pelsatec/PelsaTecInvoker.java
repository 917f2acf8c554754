/*
 * Launches the analyzer core as a child JVM process, passes its merged output line by line to a
 * listener, and turns its exit code into a return value or an exception. run normalizes the config
 * and reads the license, syncs the global config file, and writes the project JSON. It then starts
 * the process, drains its output through readProcess and waits for it, and removes the temporary
 * files unless verbose is set. The process and processIsEnded fields are volatile so another
 * thread can poll processIsAlive or call sendCancelToProcess while run blocks.
 * checkLicenseFromPelsaTecJar reuses the same path with license checking on and parses the
 * collected output into CheckLicenseInfoFromSeparateProcess.
 */
package com.pelsatec;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pelsatec.config.GlobalConfigService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class PelsaTecInvoker {
    /**
     * sendCancelToProcess writes this value as one line to the child's stdin.
     */
    public static final String CANCEL_UID = "63a517f9";
    private Consumer<String> outputListener = null;
    /**
     * Non-null only while run has a child running, and reset to null once waitFor returns; readers
     * copy it to a local first because another thread may clear it between the check and the call.
     */
    private volatile Process process = null;
    /**
     * Starts false, so processIsAlive reports true even before run has started a process; run sets
     * it true after a normal wait and again in its finally block.
     */
    private volatile boolean processIsEnded = false;
    /**
     * Set by readProcess when any output line mentions UnsupportedClassVersionError; run uses it
     * to choose the startup-failure message.
     */
    private boolean unsupportedClassVersion = false;


    public static final String ADD_OPENS_JDK_FLAG = "--add-opens";
    public static final String NEED_FOR_JAVA_CORE_ADD_OPENS_MODULE_JDK_FLAG_ARGUMENT =
            "java.base/jdk.internal.loader=ALL-UNNAMED";

    private PelsaTecInvoker() {}

    public boolean processIsAlive() {
        Process p = process;
        // Either condition is enough: a live process, or a run that has not reached its end yet.
        return (p != null && p.isAlive()) || !processIsEnded;
    }

    public void sendCancelToProcess() {
        Process p = process;
        if (p == null) {
            return;
        }
        // Closing the writer at the end of the block also closes the child's stdin, so the child
        // sees end of input after the cancel line; an IOException, for example from a child that
        // already exited, is ignored.
        try (BufferedWriter out = new BufferedWriter(new PrintWriter(p.getOutputStream()))) {
            out.write(CANCEL_UID);
            out.newLine();
            out.flush();
        } catch (IOException ignore) {}
    }

    public PelsaTecInvoker onOutput(@NotNull Consumer<String> listener) {
        outputListener = listener;
        return this;
    }

    /**
     * Blocks until the child exits. Codes 0 and 50 to 52 return normally, 53 and 54 throw
     * PelsaTecException (except for the analyzer re-launched by Main, whose codes pass through),
     * and any other code throws PelsaTecCoreStartupException.
     */
    public int run(@Nullable JsonProject project, @NotNull AnalyzerConfig config) {
        int rc;
        AnalyzerConfig normalizedConfig;
        try {
            // License read failures surface as PelsaTecException before any file is written or any
            // process is started.
            normalizedConfig = config.normalizeAndReadLicenseFile();
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new PelsaTecException("An error occurred while reading the license file.", e);
        }

        // Load or create
        try {
            GlobalConfigService globalConfigService =
                    new GlobalConfigService(AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH);
            // syncWithLocal reports whether the global config changed, and the file is saved only
            // in that case.
            boolean isDirty = globalConfigService.syncWithLocal(normalizedConfig);
            if (isDirty) {
                globalConfigService.save();
            }
        } catch (IOException | JsonParseException e) {
            throw new PelsaTecException("An error occurred while saving or loading file: "
                    + AnalyzerConfig.PVS_JAVA_GLOBAL_CONFIG_FILE_STANDARD_PATH, e);
        }
        normalizedConfig.createProjectDirectory();
        var jsonPath = Utils.absolutePath(normalizedConfig.projectPath, JsonProject.FILENAME);
        var pathForTempArgsConfigJsonFile = normalizedConfig.getPathForTempArgsConfigJsonFile();
        try {
            // Compared by reference, so only the shared EMPTY instance skips writing the JSON
            // file, as the license check does.
            if (project != JsonProject.EMPTY) {
                try (BufferedWriter writer =
                        new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(jsonPath)),
                                StandardCharsets.UTF_8))) {
                    new GsonBuilder().setLenient().create().toJson(project, writer);
                } catch (IOException e) {
                    throw new PelsaTecException("Unable to save json project structure file", e);
                }
            }
            // In any launch mode other than CORE, the core is told to read the project as JSON.
            if (normalizedConfig.launchMode != AnalyzerConfig.LaunchMode.CORE) {
                normalizedConfig.projectType = "json";
            }
            // Error output is merged into stdout so readProcess also sees JVM startup errors such
            // as UnsupportedClassVersionError, which the JVM prints on stderr.
            process = new ProcessBuilder(normalizedConfig.getCommandLineForRunJavaCoreWithTempCfgFileCreation())
                    .redirectErrorStream(true)
                    .start();


            // Output is drained to end of stream before waitFor; an unread pipe could fill up and
            // block a chatty child, and waitFor would then never return.
            readProcess();
            try {
                rc = process.waitFor();
            } catch (InterruptedException e) {
                // An interrupt while waiting counts as exit code 0, and the interrupt flag is
                // restored for the caller.
                rc = 0;
                Thread.currentThread().interrupt();
            }
            // Clearing the field means the finally block destroys the child only when an exception
            // left it running, for example a PelsaTecCoreStartupException thrown from readProcess.
            process = null;
            processIsEnded = true;
        } catch (IOException e) {
            throw new PelsaTecException("Unexpected error.", e);
        } finally {
            // With verbose set, both files stay on disk; otherwise a failed delete is only
            // printed, never thrown.
            if (!normalizedConfig.verbose) {
                if (!new File(jsonPath).delete()) {
                    System.out.println("Failed to delete file: " + jsonPath);
                }
                if (!new File(pathForTempArgsConfigJsonFile).delete()) {
                    System.out.println("Failed to delete file: " + pathForTempArgsConfigJsonFile);
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                    // Waits for the destroyed child before run rethrows, and swallows any error
                    // here so it cannot replace the original exception.
                    process.waitFor();
                } catch (Exception ignore) {}
            }
            processIsEnded = true;
        }
        if ((rc == 53 || rc == 54) && normalizedConfig.isJavaCoreSubprocessWithAddOpensForNativeLibsFieldReflectiveAccess) {
            return rc;
        }
        // Worked cases: rc 51 falls through and is returned, rc 53 throws PelsaTecException, rc 1
        // throws PelsaTecCoreStartupException.
        switch (rc) {
            case 0:
                break;
            case 50:
                break;
            case 51:
                break;
            case 52:
                break;
            case 53:
                throw new PelsaTecException("Analyzer warnings are detected.");
            case 54:
                throw new PelsaTecException("Enterprise License Restrictions.");
            default:
                if (unsupportedClassVersion) {
                    throw new PelsaTecCoreStartupException(String.format(
                            "Failed to run PVS-Studio Java analyzer core. "
                                    + "Make sure the correct 64-bit Java %d "
                                    + "or higher executable is used, "
                                    + "or specify it manually.",
                            11));
                } else {
                    throw new PelsaTecCoreStartupException(String.format(
                            "Failed to run PVS-Studio Java analyzer core (return code %d). "
                                    + "Please contact us at 'https://analyzer-vendor.example/en/about-feedback/'",
                            rc));
                }
        }

        return rc;
    }

    /**
     * Returns an instance that is configured but not yet run, so the caller can keep it for
     * processIsAlive or sendCancelToProcess while run blocks on another thread.
     */
    public static PelsaTecInvoker runAnalyzerCoreProcess(@NotNull Consumer<String> onOutput) {
        return new PelsaTecInvoker().onOutput(onOutput);
    }

    public static int runAnalyzerCoreProcess(
            @NotNull Consumer<String> onOutput,
            @NotNull AnalyzerConfig config,
            @NotNull JsonProject jsonProject) {
        return new PelsaTecInvoker().onOutput(onOutput).run(jsonProject, config);
    }

    public static int runAnalyzerCoreProcessWithEmptyJsonProject(@NotNull AnalyzerConfig config) {
        // The no-op listener discards all output.
        return runAnalyzerCoreProcessWithEmptyJsonProject(l -> {}, config);
    }

    public static int runAnalyzerCoreProcessWithEmptyJsonProject(
            @NotNull Consumer<String> onOutput, @NotNull AnalyzerConfig config) {
        return runAnalyzerCoreProcess(onOutput).run(JsonProject.EMPTY, config);
    }

    public static class CheckLicenseInfoFromSeparateProcess {
        /**
         * Placeholder with exit code -1, empty strings and no output lines.
         */
        public static final CheckLicenseInfoFromSeparateProcess EMPTY =
                new CheckLicenseInfoFromSeparateProcess(false, false, false, 0L, "", "", new String[0], -1);
        public final boolean isTimedOut;
        public final boolean isEnterprise;
        public final long daysLeft;
        public final int exitCode;
        public final boolean valid;
        public final String status;
        @NotNull
        public final String[] processStdoutLines;
        public final String licenseType;

        /**
         * The stdout is split on the same line separator that checkLicenseFromPelsaTecJar appends
         * after each line.
         */
        public static CheckLicenseInfoFromSeparateProcess getCheckLicenseInfo(
                @NotNull StringBuilder processCheckLicenseStdout, int processCheckLicenseExitCode) {
            License licenseResult = null;
            // String.split drops trailing empty strings, so output made only of separators gives
            // an empty array, while empty output gives one empty line.
            String[] outputLines = processCheckLicenseStdout.toString().split(System.lineSeparator());
            if (outputLines.length != 0) {
                // Trying to parse json
                // At the end there may be completion information
                for (int i = outputLines.length - 1; i >= 0; --i) {
                    if (outputLines[i].startsWith("{") && outputLines[i].endsWith("}")) {
                        try {
                            licenseResult = new GsonBuilder()
                                    .setLenient()
                                    .create()
                                    .fromJson(outputLines[i], License.class);
                            break;
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
            if (licenseResult == null) {
                // With no parseable JSON line, a default License is used, so the caller still gets
                // the raw lines and the exit code.
                licenseResult = new License();
            }

            return new CheckLicenseInfoFromSeparateProcess(
                    licenseResult.isTimedOut(),
                    licenseResult.isEnterprise(),
                    licenseResult.valid,
                    licenseResult.getDaysLeft(),
                    licenseResult.status,
                    licenseResult.type,
                    outputLines,
                    processCheckLicenseExitCode);
        }

        private CheckLicenseInfoFromSeparateProcess(
                boolean isTimedOut,
                boolean isEnterprise,
                boolean valid,
                long daysLeft,
                @NotNull String status,
                @NotNull String licenseType,
                @NotNull String[] processStdoutLines,
                int exitCode) {
            this.isTimedOut = isTimedOut;
            this.isEnterprise = isEnterprise;
            this.valid = valid;
            this.daysLeft = daysLeft;
            this.status = status;
            this.licenseType = licenseType;
            this.processStdoutLines = processStdoutLines;
            this.exitCode = exitCode;
        }
    }

    @NotNull
    public static CheckLicenseInfoFromSeparateProcess checkLicenseFromPelsaTecJar(
            @NotNull AnalyzerConfig credentials) {
        // The overrides below go to the object returned by copy(), not to the caller's config.
        var configForCheckLicense = credentials.copy();
        // verbose also stops run from deleting the JSON and args files afterwards.
        configForCheckLicense.verbose = true;
        configForCheckLicense.checkLicense = true;
        configForCheckLicense.traceLogFileName = "pvs-license.log";
        configForCheckLicense.traceSpoonLogFileName = "spoon-license.log";
        StringBuilder output = new StringBuilder();
        var exitCode = runAnalyzerCoreProcessWithEmptyJsonProject(
                l -> output.append(l).append(System.lineSeparator()), configForCheckLicense);
        return CheckLicenseInfoFromSeparateProcess.getCheckLicenseInfo(output, exitCode);
    }

    /**
     * Matches a line like "[ 42%] Analyzing Foo.java": group 1 is 42 and group 2 is "Analyzing
     * Foo.java"; a space before the description is required.
     */
    public static final Pattern PROGRESS_PATTERN = Pattern.compile("\\[\\s*(\\d+)%]\\s* (.+)");

    protected void readProcess() throws IOException {
        // Requires process to be set, reads until the child closes its output, and decodes with
        // the platform default charset.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Throwing aborts reading, and run's finally block then destroys the still-running
                // child.
                if (line.contains("no main manifest attribute, in")) {
                    throw new PelsaTecCoreStartupException(
                            "Failed to run PVS-Studio Java analyzer core." + " Assembly is incomplete.");
                }
                if (line.contains("UnsupportedClassVersionError")) {
                    unsupportedClassVersion = true;
                }

                // The line flagged for an unsupported class version still reaches the listener.
                if (outputListener != null) {
                    outputListener.accept(line);
                }
            }
        }
    }
}
