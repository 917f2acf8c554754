package com.pelsatec.warnings;

import org.jetbrains.annotations.NotNull;

/**
 * A report format, found by WarningsFormatFactory under any of its names. The first extension is
 * the default suffix of a report file.
 */
public interface WarningsFormat {
    @NotNull
    String[] names();

    @NotNull
    String[] extensions();
}
