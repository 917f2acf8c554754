package com.pelsatec.toml.format.commonlevel;

import io.github.wasabithumb.jtoml.serial.TomlSerializable;

import org.jetbrains.annotations.NotNull;

/**
 * Second-level analyzer sections, one per language plus one for all languages. None of the getters
 * returns null.
 */
public interface Analyzers extends TomlSerializable {

    /**
     * Get the Golang analyzer settings.
     *
     * @return - Golang analyzer settings.
     */
    @NotNull CommonAnalyzersSettings getGolang();

    /**
     * Get JavaScript analyzer settings.
     *
     * @return - Java Script analyzer settings
     */
    @NotNull CommonAnalyzersSettings getJavascript();

    /**
     * Get all language analyzers settings.
     *
     * @return - analyzer settings.
     */
    @NotNull CommonAnalyzersSettings getAll();

}
