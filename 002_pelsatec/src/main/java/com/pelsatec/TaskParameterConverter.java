package com.pelsatec;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a build plug-in task's parameters into a config.
 */
public interface TaskParameterConverter {
    @NotNull
    AnalyzerConfig convert();
}
