package com.pelsatec;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Class to invoke PVS-Studio core
 */
public class PelsaTecInvoker {
    private BiConsumer<Integer, String> mProgressListener = null;
    private Consumer<String> mOutputListener = null;
    private Consumer<String> mErrorListener = null;
    private Process mProcess = null;

    public static final Pattern PROGRESS_PATTERN = Pattern.compile("\\[\\s*(\\d+)%]\\s* (.+)");

    /**
     * Set progress listener to get analysis progress through call-back method
     * @param listener the progress handler method that is going to be called when a callback occurred
     * @return current builder with a callback listener
     */
    public PelsaTecInvoker onProgress(@NotNull final BiConsumer<Integer, String> listener) {
        mProgressListener = listener;
        return this;
    }

    /**
     * Sets output listener to handle each line of PVS-Studio output by a call-back method
     * @param listener the output handler method that is going to be called for each line of PVS-Studio output
     * @return current builder with a listener
     */
    public PelsaTecInvoker onOutput(@NotNull final Consumer<String> listener) {
        mOutputListener = listener;
        return this;
    }

    /**
     * Sets error listener to handle each line of PVS-Studio error output by a call-back method
     * @param listener the error output handler method that is going to be called for each line of PVS-Studio error output
     * @return current builder with a listener
     */
    public PelsaTecInvoker onError(@NotNull final Consumer<String> listener) {
        mErrorListener = listener;
        return this;
    }

    public void run(@NotNull final JsonProject project, @NotNull final AnalyzerConfig config) {
        config.normalize();
        AnalyzerConfig.mergeGlobalSettings(config, false, true);

        if (!new File(AnalyzerConfig.ANALYZER_PATH).exists()) throw new PelsaTecConfigException(AnalyzerConfig.ANALYZER_PATH + " doesn't exist");

        config.createProjectDirectory();
        final String jsonPath = Utils.absolutePath(config.projectPath, JsonProject.FILENAME);

        try {
            try (FileWriter writer = new FileWriter(jsonPath)) {
                new GsonBuilder().setLenient().create().toJson(project, writer);
            } catch (final IOException ex) {
                throw new PelsaTecException("Unable to save json project structure file", ex);
            }

            final String java = config.javaPath == null
                    ? "java"
                    : config.javaPath;

            config.projectType = "json";

            final List<String> cmd = new ArrayList<>();
            cmd.add(java);
            cmd.addAll(config.jvmArguments);
            cmd.add("-jar");
            cmd.add(AnalyzerConfig.ANALYZER_PATH);
            cmd.addAll(config.getCommandLine());

            final ProcessBuilder builder = new ProcessBuilder(cmd);
            builder.redirectErrorStream(true);
            mProcess = builder.start();
            run();

            final int rc = mProcess.waitFor();
            mProcess.destroy();
            mProcess = null;
            switch (rc) {
                case ReturnCodes.OK: // fall-through
                case ReturnCodes.COMMON_ERROR: // fall-through
                case ReturnCodes.INVALID_CONFIG: // fall-through
                case ReturnCodes.INVALID_LICENSE:
                    break;
                case ReturnCodes.FAIL_ON_WARNINGS: // fail with no message
                    throw new PelsaTecException("");
                default:
                    throw new PelsaTecCoreStartupException(
                            String.format(
                                    "Failed to run analyzer core (return code %d). "
                                            + "Make sure the correct 64-bit Java 8 or higher executable is used, or specify it manually.",
                                    rc
                            )
                    );
            }
        } catch (final IOException ioe) {
            throw new PelsaTecCoreStartupException(
                    String.format(
                            "Failed to run analyzer core. "
                                    + "Make sure the correct 64-bit Java 8 or higher executable is used, or specify it manually. (%s)",
                            ioe.getMessage()
                    )
            );
        } catch (final InterruptedException ex) {
            throw new PelsaTecException("Interrupted", ex);
        } finally {
            if (!config.verbose && !new File(jsonPath).delete()) {
                // a failed deletion is ignored
            }
            if (mProcess != null) {
                try {
                    mProcess.destroy();
                    mProcess.waitFor();
                } catch (final Exception ignored) {
                    // ignored
                }
            }
        }
    }

    public static License checkLicense(@NotNull final AnalyzerConfig credentials) {
        final AnalyzerConfig config = new AnalyzerConfig(credentials);

        config.checkLicense = true;

        final StringBuilder output = new StringBuilder();

        final PelsaTecInvoker invoker = new PelsaTecInvoker()
                .onOutput(l -> output.append(l).append('\n'));

        invoker.run(new JsonProject(), config);

        return new GsonBuilder()
                .setLenient()
                .create()
                .fromJson(output.toString(), License.class);
    }

    protected void run() throws IOException {
        String line;
        final BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));

        while ((line = in.readLine()) != null) {
            if (mProgressListener != null) {
                final Matcher matcher = PROGRESS_PATTERN.matcher(line);
                if (matcher.find()) {
                    mProgressListener.accept(Integer.valueOf(matcher.group(1)), matcher.group(2));
                }
            }
            if (mOutputListener != null) {
                mOutputListener.accept(line);
            }
        }
        in.close();

        final BufferedReader inErr = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()));
        while ((line = inErr.readLine()) != null) {
            if (mErrorListener != null) {
                mErrorListener.accept(line);
            }
        }
        inErr.close();
    }
}
