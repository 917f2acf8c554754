package com.pelsatec;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Module list that a plug-in hands to the analyzer core, written as JSON to FILENAME below the
 * project path ("json" project type).
 */
public class JsonProject {
    public static final String FILENAME = AnalyzerConfig.PROJECT_SETTINGS + "/project.json";

    /**
     * Compared by reference: running with it writes no project file.
     */
    public static final JsonProject EMPTY = new JsonProject();

    @NotNull
    public List<JsonModule> modules = new ArrayList<>();
}
