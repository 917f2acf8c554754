package com.pelsatec.warnings;

import java.io.BufferedReader;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A format that parses a warnings report into a set, reporting read failures as IOException.
 */
public interface WarningsInput extends WarningsFormat {
    @NotNull
    WarningsSet read(@NotNull BufferedReader reader) throws IOException;
}
