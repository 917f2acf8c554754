package com.pelsatec.toml;

import org.jetbrains.annotations.NotNull;

/**
 * A settings value that is written to the TOML file as this string.
 */
public interface TomlValueToStringConverter {
    @NotNull
    String getTomlString();
}
