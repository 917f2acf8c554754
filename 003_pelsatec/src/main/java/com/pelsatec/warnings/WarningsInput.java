package com.pelsatec.warnings;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A format that parses a warnings report into a set, reporting read failures as IOException. A
 * report of an unsupported version goes to onIncorrectVersion as (found, expected) when given.
 */
public interface WarningsInput extends WarningsFormat {
    @NotNull
    WarningsSet read(@NotNull BufferedReader reader, @Nullable BiConsumer<Integer, Integer> onIncorrectVersion) throws IOException;
}
