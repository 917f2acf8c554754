/*
 * Carries one array element value tagged with its TOML section kind and file level.
 */
package com.pelsatec.intellij.toml;

import org.jetbrains.annotations.NotNull;

public record TomlArrayElementInfo<E>(
        @NotNull TomlSection tomlSection,
        @NotNull TomlFileLevel tomlFileLevel,
        @NotNull E value
) {
}
