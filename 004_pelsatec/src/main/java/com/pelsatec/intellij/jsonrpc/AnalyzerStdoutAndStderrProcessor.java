/*
 * Runs an external analyzer process under an IntelliJ progress indicator and turns its output into
 * progress updates and warnings for the plugin's model. process starts the process, has two reader
 * threads copy stdout and stderr lines into concurrent queues, and drains the stdout queue on the
 * calling thread, where lines that look like JSON-RPC notifications drive the stage text, the
 * progress fraction and a batching WarningsBuffer. After exit it reacts to the exit code, flushes
 * buffered warnings and writes the collected stdout lines to a log file. On cancellation it writes
 * a JSON-RPC cancel request to the process's stdin and watches stdout for up to a minute for a
 * reply before killing the process.
 */
package com.pelsatec.intellij.jsonrpc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.PelsaTecPluginWithTomlImpl;
import com.pelsatec.intellij.WarningsModelImpl;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.warnings.RawJsonParser;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;
import com.pelsatec.warnings.WarningsSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalyzerStdoutAndStderrProcessor {
    /**
     * Shared lenient parser: Status and Method values are read from plain JSON strings through
     * their of factories, and Method is written back as its methodStr, which is what lets the
     * cancel request be serialized.
     */
    private static final @NotNull Gson GSON =
            new GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(
                            ProgressObject.Status.class,
                            (JsonDeserializer<ProgressObject.Status>)
                                    (json, typeOfT, context) ->
                                            ProgressObject.Status.of(json.getAsString()))
                    .registerTypeAdapter(
                            JsonRpcBaseWithMethod.Method.class,
                            (JsonDeserializer<JsonRpcBaseWithMethod.Method>)
                                    (json, typeOfT, context) ->
                                            JsonRpcBaseWithMethod.Method.of(json.getAsString()))
                    .registerTypeAdapter(
                            JsonRpcBaseWithMethod.Method.class,
                            (JsonSerializer<JsonRpcBaseWithMethod.Method>)
                                    (json, typeOfT, context) ->
                                            new JsonPrimitive(json.methodStr))
                    .create();
    /**
     * Collects parsed warnings and hands them to the plugin in batches of up to 200.
     */
    private final @NotNull WarningsBuffer warningsBuffer;
    private final @NotNull PelsaTecPluginWithTomlImpl<?> plugin;
    private final @NotNull ProcessBuilder processBuilder;
    private final boolean isIncrementalAnalysis;
    /**
     * Stage progress state, reset by each stage notification and advanced by progress
     * notifications; only the thread running process touches it, through processJson.
     */
    private int workUnitsCount = 0;
    private int completedWorkUnitsCount = 0;
    private @NotNull String currentStageName = "Starting...";

    public AnalyzerStdoutAndStderrProcessor(
            @NotNull PelsaTecPluginWithTomlImpl<?> plugin,
            @NotNull ProcessBuilder processBuilder,
            boolean isIncrementalAnalysis) {
        this.plugin = plugin;
        this.processBuilder = processBuilder;
        this.isIncrementalAnalysis = isIncrementalAnalysis;
        // A frame size of 200 sets when WarningsBuffer pushes a batch to the UI; see
        // WarningsBuffer.add for the smaller early batches.
        warningsBuffer = new WarningsBuffer(200, this.plugin);
    }

    /**
     * Builds, but does not start, a thread that copies each line of the stream into the queue
     * until end of stream and then closes the stream; a read failure is reported to the plugin's
     * fail table and ends the thread.
     */
    private static Thread getProcessReader(
            @NotNull PelsaTecPluginWithTomlImpl<?> plugin,
            @NotNull InputStream inputStream,
            @NotNull ConcurrentLinkedQueue<String> queue) {
        return new Thread(
                () -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            queue.add(line);
                        }
                    } catch (IOException ex) {
                        plugin.addPluginFailToTable(ex);
                    }
                });
    }

    /**
     * The stdout queue is drained every 100 ms while the process runs so progress and warnings
     * show up live; the stderr queue is left untouched until exit and then read as a whole by the
     * exit-code handlers. A ProcessCanceledException from consumeLinesFromQueue switches to the
     * cancellation protocol.
     */
    public boolean process(@NotNull ProgressIndicator indicator)
            throws InterruptedException, IOException {
        Process analyzerProcess = processBuilder.start();

        ConcurrentLinkedQueue<String> stdoutQueue = new ConcurrentLinkedQueue<>();
        Thread processStdoutReader = getProcessReader(plugin, analyzerProcess.getInputStream(), stdoutQueue);

        final ConcurrentLinkedQueue<String> stderrQueue = new ConcurrentLinkedQueue<>();
        Thread processStderrReader = getProcessReader(plugin, analyzerProcess.getErrorStream(), stderrQueue);

        final List<String> stdoutLines = new ArrayList<>();

        try {
            processStdoutReader.start();
            processStderrReader.start();

            while (!analyzerProcess.waitFor(100, TimeUnit.MILLISECONDS)) {
                // Throws ProcessCanceledException once the indicator is canceled, which jumps to
                // the catch below.
                consumeLinesFromQueue(indicator, stdoutQueue, stdoutLines);
            }
            // The readers reach end of stream once the process has exited, so every line is queued.
            processStdoutReader.join();
            processStderrReader.join();
            // A final drain picks up lines that arrived between the last poll and the readers
            // finishing.
            consumeLinesFromQueue(indicator, stdoutQueue, stdoutLines);

            final int exitCode = analyzerProcess.waitFor();
            // Codes with no enum constant, for example 7, yield an empty Optional and go to the
            // generic handler that dumps both streams.
            AnalyzerProcessKnownExitCode.from(exitCode).ifPresentOrElse(
                    (knownExitCodeValue) -> handlingKnownExitCode(knownExitCodeValue, stderrQueue, stdoutLines),
                    () -> handlingUnknownExitCode(exitCode, stderrQueue, stdoutLines)
            );

            // Runs only on the normal path; a canceled run leaves any partly filled frame
            // unflushed.
            flushBuffer(isIncrementalAnalysis);
        } catch (ProcessCanceledException ignore) {
            sendCancelAnalysisRequestAndWaitAnalyzerProcessCancellationResponse(analyzerProcess, stdoutQueue, stdoutLines);
        } finally {
            try {
                // Gives a process still running after the normal or cancel path ten more seconds
                // before destroying it.
                if (!analyzerProcess.waitFor(10, TimeUnit.SECONDS)) {
                    attemptKillProcessIsSuccessful(analyzerProcess);
                }
            } catch (Exception ex) {
                plugin.addPluginFailToTable(ex);
            }

            // Joining again is harmless after the earlier joins and makes sure the readers have
            // stopped before stdoutLines is written out on the cancel path.
            processStdoutReader.join();
            processStderrReader.join();

            final Path analyzerStdoutAndStderrLogFilePath = plugin.getAnalyzerStdoutAndStderrLogFilePath();
            try {
                // stdoutLines holds only the non-empty stdout lines the code consumed, not stderr.
                PelsaTecPlugin.createFileWithLines(analyzerStdoutAndStderrLogFilePath, stdoutLines);
            } catch (Exception e) {
                plugin.addPluginFailToTable(
                        e,
                        String.format(
                                "Failed to write to STDOUT and STDERR of the analyzer process in the %s file.",
                                analyzerStdoutAndStderrLogFilePath));
            }
        }

        return true;
    }

    /**
     * Exit code 0 does nothing; configuration, partial-analysis, timeout and license codes turn
     * each stderr line into a level-0 warning on the UI thread; codes 1, 3 and 4 get the same full
     * stream dump as an unknown code.
     */
    private void handlingKnownExitCode(
            @NotNull AnalyzerProcessKnownExitCode analyzerProcessKnownExitCode,
            @NotNull ConcurrentLinkedQueue<String> stderrQueue,
            @NotNull List<String> stdoutLines) {
        switch (analyzerProcessKnownExitCode) {
            case SUCCESS -> {
                // NOP
            }
            case INVALID_CONFIGURATION,
                    SOME_FILES_NOT_ANALYZED,
                    FILE_ANALYSIS_TIMEOUT,
                    EXPIRED_LICENSE,
                    RENEW_LICENSE,
                    LICENSE_NOT_FOUND_OR_INVALID -> plugin.invokeLaterInUIThread(
                        () ->
                                stderrQueue.forEach(
                                        (line) ->
                                                plugin.getModel()
                                                        .add(new Warning("", line, WarningLevel.LEVEL_0))));
            case INDICATE_WARNINGS,
                    ANALYZER_CRITICAL_ERROR,
                    ALL_SOURCE_FILES_FILTERED -> handlingUnknownExitCode(
                    analyzerProcessKnownExitCode.exitCode, stderrQueue, stdoutLines);
        }
    }

    /**
     * Writes a temp log of stderr followed by stdout and adds one level-0 warning that carries the
     * exit code and the log path, with a source position on that log file.
     */
    private void handlingUnknownExitCode(
            int analyzerProcessExitCode,
            @NotNull ConcurrentLinkedQueue<String> stderrQueue,
            @NotNull List<String> stdoutLines) {
        // Sections appear in this order: a STDERR header, the stderr lines, a separator element
        // (an empty string when stderr was empty), a STDOUT header and the stdout lines.
        final List<String> fileLines = Stream.of(
                List.of("STDERR:"),
                stderrQueue,
                List.of(stderrQueue.isEmpty() ? "" : System.lineSeparator()),
                List.of("STDOUT:"),
                stdoutLines)
                .flatMap(Collection::stream)
                .toList();

        // Null when the temp file cannot be created or written; the failure has already been
        // reported and null is then passed into the message and position.
        final String tempFilePathWithAnalyzerProcessStdoutAndStderr = logStdoutAndStderrToTempFile(fileLines);

        plugin.invokeLaterInUIThread(
                () -> {
                    final Warning analysisExitWithNonZeroExitCode = new Warning();
                    analysisExitWithNonZeroExitCode.level = WarningLevel.LEVEL_0;
                    analysisExitWithNonZeroExitCode.message =
                            String.format(
                                    UIBundle.message("toml_analyzer_process_exit_with_non_zero_exit_code"),
                                    analyzerProcessExitCode,
                                    tempFilePathWithAnalyzerProcessStdoutAndStderr);
                    analysisExitWithNonZeroExitCode.addSourcePosition(
                            new WarningPosition(tempFilePathWithAnalyzerProcessStdoutAndStderr, 1, 1, 1, 1, null));
                    plugin.getModel().add(analysisExitWithNonZeroExitCode);
                });
    }

    /**
     * Stops early once the indicator is canceled, leaving lines queued, and the closing
     * checkCanceled turns the cancellation into a ProcessCanceledException. Empty lines are
     * dropped and are not logged.
     */
    private void consumeLinesFromQueue(
            @NotNull ProgressIndicator indicator,
            @NotNull ConcurrentLinkedQueue<String> stdoutQueue,
            @NotNull List<String> stdoutLines)
            throws ProcessCanceledException {
        while (!indicator.isCanceled() && !stdoutQueue.isEmpty()) {
            final String line = stdoutQueue.poll();
            if (line != null && !line.isEmpty()) {
                stdoutLines.add(line);
                // Non-JSON lines are still kept for the log file but are not parsed.
                if (isMaybeJson(line)) {
                    processJson(line, indicator);
                }
            }
        }
        indicator.checkCanceled();
    }

    /**
     * Only a cheap shape test: a line with leading spaces such as " {}" fails, while "{not json}"
     * passes and fails later in parsing.
     */
    private static boolean isMaybeJson(@NotNull String line) {
        return line.startsWith("{") && line.endsWith("}");
    }

    /**
     * Despite the parameter name, process passes the stdout queue here, so the reply is looked for
     * on stdout and each non-empty line read is also added to the log lines. The loop ends on a
     * matching reply, an error-only reply, the one-minute deadline, or the process dying with
     * nothing left queued.
     */
    private void sendCancelAnalysisRequestAndWaitAnalyzerProcessCancellationResponse(
            @NotNull Process analyzerProcess,
            @NotNull ConcurrentLinkedQueue<String> stderrQueue,
            @NotNull List<String> stdoutLines) {
        // Closing this writer at the end of the block also closes the process's stdin.
        try (BufferedWriter out = new BufferedWriter(new PrintWriter(analyzerProcess.getOutputStream()))) {
            out.write(GSON.toJson(JsonRpcBaseWithMethod.CANCEL_REQUEST));
            out.newLine();
            out.flush();

            Response cancellationAnalyzerResponse = null;
            final Duration analyzerCancellationResponseTimeOut = Duration.ofMinutes(1);
            final Instant analyzerCancellationResponseDeadLine =
                    Instant.now().plus(analyzerCancellationResponseTimeOut);

            AnalyzerResponseState analyzerResponseState;
            Response parsedResponse;
            waitResponseLoop:
            while (true) {
                if (Instant.now().isAfter(analyzerCancellationResponseDeadLine)) {
                    analyzerResponseState = AnalyzerResponseState.RESPONSE_WAIT_TIMED_OUT;
                    break;
                } else if (stderrQueue.isEmpty() && !analyzerProcess.isAlive()) {
                    analyzerResponseState = AnalyzerResponseState.ANALYZER_PROCESS_ENDED_WITHOUT_SUCCESS_RESPONSE_BEFORE_TIMED_OUT;
                    break;
                }

                final String line = stderrQueue.poll();
                if (line == null || line.isEmpty()) {
                    // An empty queue makes the loop poll again straight away without sleeping
                    // until the deadline or exit check ends it.
                    continue;
                }

                stdoutLines.add(line);

                if (!isMaybeJson(line)) {
                    continue;
                }

                try {
                    parsedResponse = GSON.fromJson(line, Response.class);
                    if (parsedResponse == null) {
                        continue;
                    } else if (parsedResponse.isInvalidJsonRPCVersion()) {
                        addJsonFormatFailToPluginTable("jsonrpc", line);
                        continue;
                    }

                    // A reply with the cancel request id and a result counts as success, and a
                    // non-null error alongside it only changes which state is recorded.
                    if (JsonRpcBaseWithMethod.CANCEL_ANALYSIS_REQUEST_ID.equals(parsedResponse.id) && parsedResponse.result != null) {
                        cancellationAnalyzerResponse = parsedResponse;
                        analyzerResponseState =
                                parsedResponse.error == null
                                        ? AnalyzerResponseState.SUCCESS_RESPONSE_RECEIVED_WITH_ONLY_RESULT
                                        : AnalyzerResponseState.SUCCESS_RESPONSE_RECEIVED_WITH_RESULT_AND_ERROR;
                        break waitResponseLoop;
                    } else if (parsedResponse.error != null && parsedResponse.result == null) {
                        cancellationAnalyzerResponse = parsedResponse;
                        analyzerResponseState = AnalyzerResponseState.SUCCESS_RESPONSE_RECEIVED_WITH_ONLY_ERROR;
                        break waitResponseLoop;
                    }
                } catch (Exception e) {
                    plugin.addPluginFailToTable(
                            e, "Invalid JRPC analyzer Response: " + line);
                }
            }

            // Only a result-only reply produces no fail-table message; each other state is
            // reported.
            final String messageForInvalidRequest =
                    switch (analyzerResponseState) {
                        case SUCCESS_RESPONSE_RECEIVED_WITH_ONLY_RESULT -> null;
                        case SUCCESS_RESPONSE_RECEIVED_WITH_ONLY_ERROR ->
                                "An error occurred in the analyzer while requesting cancellation of the analysis: "
                                        + GSON.toJson(cancellationAnalyzerResponse.error);
                        case SUCCESS_RESPONSE_RECEIVED_WITH_RESULT_AND_ERROR -> "The analyzer's response to canceling the analysis contains both the result and the error, but it should contain only one: "
                                + GSON.toJson(cancellationAnalyzerResponse);
                        case RESPONSE_WAIT_TIMED_OUT ->
                                String.format(
                                        "The plugin was unable to receive a correct response from the analyzer process to cancel the analysis within %s a minute.",
                                        analyzerCancellationResponseTimeOut.toMinutes());
                        case ANALYZER_PROCESS_ENDED_WITHOUT_SUCCESS_RESPONSE_BEFORE_TIMED_OUT -> "The analyzer process ended before the plugin received a valid response from it about successful cancellation of the analysis.";
                    };

            if (messageForInvalidRequest != null) {
                plugin.addPluginFailToTable(messageForInvalidRequest);
            }

            // Without any reply the process is destroyed straight away instead of being left to
            // exit on its own.
            if (cancellationAnalyzerResponse == null) {
                attemptKillProcessIsSuccessful(analyzerProcess);
            }

            final Duration processCompletionTimeOut = Duration.ofMinutes(1);
            // The kill attempt runs only when the process is still alive after the one-minute
            // wait; the canceled marker is added whenever the process ends in time or the kill
            // succeeds.
            if (!analyzerProcess.waitFor(processCompletionTimeOut.toMinutes(), TimeUnit.MINUTES)
                    && !attemptKillProcessIsSuccessful(analyzerProcess)) {
                plugin.addPluginFailToTable(
                        String.format(
                                "The plugin was unable to stop the analyzer process within %s minute.",
                                processCompletionTimeOut.toMinutes()));
            } else {
                plugin.invokeLaterInUIThread(() -> plugin.getModel().addCanceledWarning(WarningsModelImpl.ANALYSIS_CANCELED));
            }
        } catch (Exception ex) {
            plugin.addPluginFailToTable(ex);
        }
    }

    /**
     * Asks for a normal destroy, waits five seconds, escalates to destroyForcibly if needed and
     * waits five more, so a call can block the caller for up to ten seconds. Returns whether the
     * process has stopped.
     */
    private static boolean attemptKillProcessIsSuccessful(@NotNull Process process)
            throws InterruptedException {
        process.destroy();
        threadSleepFiveSeconds();
        if (process.isAlive()) {
            process.destroyForcibly();
            threadSleepFiveSeconds();
        }

        return !process.isAlive();
    }

    private static void threadSleepFiveSeconds() throws InterruptedException {
        Thread.sleep(TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * Handles one JSON-RPC notification line; each malformed piece (jsonrpc version, method,
     * params, stage or progress payload) is reported and the line skipped, and any parse exception
     * is caught and reported, so a bad line never stops the run.
     */
    private void processJson(@NotNull String line, @NotNull ProgressIndicator indicator) {
        try {
            final Notification notification = GSON.fromJson(line, Notification.class);
            if (notification == null || notification.isInvalidJsonRPCVersion()) {
                addJsonFormatFailToPluginTable("jsonrpc", line);
                return;
            }

            final JsonRpcBaseWithMethod.Method method = notification.method;
            if (method == null) {
                addJsonFormatFailToPluginTable("method", method);
                return;
            }

            final JsonObject paramsObject = notification.params;
            if (paramsObject == null) {
                addJsonFormatFailToPluginTable("params", paramsObject);
                return;
            }

            switch (method) {
                case ANALYSIS_STAGE -> {
                    final StageObject stageObject = GSON.fromJson(paramsObject, StageObject.class);
                    if (stageObject == null || stageObject.name == null || stageObject.isInvalidPayloadVersion()) {
                        addJsonFormatFailToPluginTable("params", paramsObject);
                        return;
                    }

                    // Each new stage restarts the work count, so the fraction shows progress
                    // within the current stage only.
                    completedWorkUnitsCount = 0;
                    currentStageName = stageObject.name;

                    indicator.setText(currentStageName + "...");

                    // A stage without an amount switches the indicator to indeterminate and sets
                    // workUnitsCount to 0, which keeps later progress from setting a fraction.
                    final boolean stageNoAmount = stageObject.amount == null;
                    if (stageNoAmount) {
                        workUnitsCount = 0;
                        indicator.setIndeterminate(true);
                    } else {
                        workUnitsCount = stageObject.amount;
                        indicator.setIndeterminate(false);
                    }
                }

                case ANALYSIS_PROGRESS -> {
                    final ProgressObject progressObject = GSON.fromJson(paramsObject, ProgressObject.class);
                    if (progressObject == null
                            || progressObject.status == null
                            || progressObject.file == null
                            || progressObject.file.isEmpty()
                            || progressObject.isInvalidPayloadVersion()) {
                        addJsonFormatFailToPluginTable("params", paramsObject);
                        return;
                    }

                    // Only FINISHED statuses advance the count; for example with amount 40, the
                    // tenth finished file sets the fraction to 10 / 40 = 0.25.
                    if (progressObject.status == ProgressObject.Status.FINISHED) {
                        ++completedWorkUnitsCount;
                        if (workUnitsCount > 0) {
                            indicator.setFraction((double) completedWorkUnitsCount / workUnitsCount);
                        }
                        // Only the last path element is shown, so "src/a/Main.java" shows as
                        // "Main.java" after the stage name.
                        indicator.setText(
                                currentStageName + " " + Path.of(progressObject.file).getFileName());
                    }
                }

                case ANALYSIS_WARNING -> {
                    // The parser's error callback reports the failure and returns null, so a bad
                    // warning is skipped rather than thrown.
                    final Warning warning =
                            RawJsonParser.INSTANCE.parse(
                                    paramsObject.toString(),
                                    (exception) -> {
                                        addJsonFormatFailToPluginTable(
                                                exception,
                                                "The plugin failed to parse the analyzer warning: " + line);
                                        return null;
                                    });

                    if (warning != null) {
                        warningsBuffer.add(warning);
                    }
                }

                // Any other known method is reported as an unexpected method value.
                default -> addJsonFormatFailToPluginTable("method", method);
            }
        } catch (Exception ex) {
            addJsonFormatFailToPluginTable(
                    ex, "The plugin cannot correctly parse the message from the analyzer: " + line);
        }
    }

    private void addJsonFormatFailToPluginTable(
            @NotNull Exception exception, @NotNull String failMessage) {
        plugin.addPluginFailToTable(exception, failMessage);
    }

    /**
     * Chosen by overload resolution for JsonObject arguments such as params; a null element
     * becomes a null string, which String.format prints as "null".
     */
    private void addJsonFormatFailToPluginTable(
            @NotNull String jsonPropertyName, @Nullable JsonElement jsonStr) {
        addJsonFormatFailToPluginTable(jsonPropertyName, jsonStr == null ? null : jsonStr.toString());
    }

    /**
     * Catches other values such as the raw line or a Method constant and formats them with their
     * toString.
     */
    private void addJsonFormatFailToPluginTable(
            @NotNull String jsonPropertyName, @Nullable Object jsonStr) {
        plugin.addPluginFailToTable(
                String.format(
                        "Invalid '%s' value in message from analyzer process: %s", jsonPropertyName, jsonStr));
    }

    private @Nullable String logStdoutAndStderrToTempFile(@NotNull List<String> lines){
        try {
            Path tempFile =
                    Files.createTempFile(
                            "PVS-Studio_Analyzer_",
                            ".log");
            Files.write(tempFile, lines, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            return tempFile.toAbsolutePath().toString();
        } catch (IOException e) {
            plugin.addPluginFailToTable(e);
        }

        return null;
    }

    /**
     * Passes true only for an incremental run while the model shows no visible warnings, which in
     * printWarnings selects the asynchronous invokeLater path; every other case waits for the UI
     * update.
     */
    private void flushBuffer(boolean incremental) {
        warningsBuffer.flush(incremental && plugin.getModel().getCountVisibleWarnings() <= 0);
    }

    /**
     * Deduplicates warnings through a WarningsSet and holds new ones in a frame until a batch is
     * pushed to the plugin.
     */
    private static class WarningsBuffer {
        private final WarningsSet warningSet;
        private final List<Warning> warningsFrame;
        private final int bufferedCount;
        private final PelsaTecPlugin<?, ?> pvs;

        private WarningsBuffer(int bufferedCount, @NotNull PelsaTecPlugin<?, ?> pvs) {
            warningSet = WarningsSet.createNew();
            this.bufferedCount = bufferedCount;
            this.pvs = pvs;
            this.warningsFrame = new ArrayList<>(bufferedCount);
        }

        public void add(@NotNull Warning warning) {
            // Only warnings the set accepts as new go into the frame, so a repeated warning is
            // dropped.
            if (warningSet.add(warning)) {
                warningsFrame.add(warning);
            }

            // The batch limit is 200, but while fewer than 200 unique warnings exist any frame
            // over 10 is pushed; for example the 11th unique warning triggers a push, and once the
            // set reaches 200 only full 200-warning frames are pushed.
            if (warningsFrame.size() >= bufferedCount
                    || (warningSet.size() < bufferedCount && warningsFrame.size() > 10)) {
                printWarnings(false);
                warningsFrame.clear();
            }
        }

        /**
         * A cancellation raised while handing over the final batch is swallowed.
         */
        public void flush(boolean isWaitExecutionComplete) {
            try {
                printWarnings(isWaitExecutionComplete);
            } catch (ProcessCanceledException ignore) {
            }
        }

        private void printWarnings(boolean isWaitExecutionComplete) {
            // The copy is needed because add clears warningsFrame right after this call, while an
            // invokeLater runnable may run later and must still see the batch.
            final List<Warning> frame = new ArrayList<>(warningsFrame);
            if (frame.isEmpty()) {
                return;
            }

            final Runnable runnable = () -> pvs.addWarnings(frame);

            // True queues the update without waiting; false blocks the analysis thread until the
            // UI has taken the batch.
            if (isWaitExecutionComplete) {
                pvs.invokeLaterInUIThread(runnable);
            } else {
                pvs.invokeAndWaitInUIThread(runnable);
            }
        }
    }

    /**
     * Exit codes the analyzer process is known to return; handlingKnownExitCode decides how each
     * one is shown.
     */
    private enum AnalyzerProcessKnownExitCode {
        SUCCESS(0),
        INDICATE_WARNINGS(1),
        INVALID_CONFIGURATION(2),
        ANALYZER_CRITICAL_ERROR(3),
        ALL_SOURCE_FILES_FILTERED(4),
        SOME_FILES_NOT_ANALYZED(5),
        FILE_ANALYSIS_TIMEOUT(6),
        EXPIRED_LICENSE(20),
        RENEW_LICENSE(21),
        LICENSE_NOT_FOUND_OR_INVALID(22);

        private final int exitCode;

        AnalyzerProcessKnownExitCode(int exitCode) {
            this.exitCode = exitCode;
        }

        /**
         * Linear search over the constants; an unlisted code gives an empty Optional.
         */
        public static @NotNull Optional<AnalyzerProcessKnownExitCode> from(int exitCode) {
            return Arrays.stream(values())
                    .filter((e) -> e.exitCode == exitCode)
                    .findFirst();
        }
    }

    /**
     * Outcome of waiting for the analyzer's reply to the cancel request; each value picks the
     * message reported after the wait.
     */
    private enum AnalyzerResponseState {
        SUCCESS_RESPONSE_RECEIVED_WITH_ONLY_RESULT,
        SUCCESS_RESPONSE_RECEIVED_WITH_ONLY_ERROR,
        SUCCESS_RESPONSE_RECEIVED_WITH_RESULT_AND_ERROR,
        RESPONSE_WAIT_TIMED_OUT,
        ANALYZER_PROCESS_ENDED_WITHOUT_SUCCESS_RESPONSE_BEFORE_TIMED_OUT,
    }
}
