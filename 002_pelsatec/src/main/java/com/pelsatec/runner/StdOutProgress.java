/*
 * Reports analysis progress, warnings and errors on standard output. Each warning is printed as
 * one raw JSON line through the shared GSON configuration.
 */
package com.pelsatec.runner;

import com.google.common.base.Strings;
import com.pelsatec.warnings.RawJson;
import com.pelsatec.warnings.Warning;

import org.jetbrains.annotations.NotNull;

public class StdOutProgress extends AnalyzerProgress {
    @Override
    public void progressModule(long percents, @NotNull String name) {
        // %3d pads the percentage to three characters, so 5 prints as "[  5%]".
        System.out.printf("[%3d%%] Analyze module %s%n", percents, name);
    }

    @Override
    public void progressClass(long percents, @NotNull String name) {
        System.out.printf("[%3d%%] Analyze %s%n", percents, name);
    }

    @Override
    public void printAsRawJson(@NotNull Warning warning) {
        System.out.println(RawJson.GSON_CONFIG.toJson(new RawJson(warning)));
    }

    @Override
    public void handleException(@NotNull Throwable exception, @NotNull String position, boolean showStackTrace) {
        System.out.println("Error: " + exception.getMessage());
        // The position line is skipped when the position is null or empty.
        if (!Strings.isNullOrEmpty(position)) {
            System.out.println("at " + position);
        }
        if (showStackTrace) {
            // printStackTrace writes to standard error, while the message lines go to standard
            // output.
            exception.printStackTrace();
        }
    }
}
