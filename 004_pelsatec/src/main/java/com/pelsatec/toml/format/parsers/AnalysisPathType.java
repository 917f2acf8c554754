package com.pelsatec.toml.format.parsers;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of an analysis-paths entry, written before its '='. The order is that of the combo
 * boxes that offer it.
 */
public enum AnalysisPathType {
    INCLUDE("include"),
    EXCLUDE("exclude");

    @NotNull
    public final String tomlValue;

    AnalysisPathType(@NotNull String tomlValue) {
        this.tomlValue = tomlValue;
    }
}
