package com.pelsatec.toml;

import org.jetbrains.annotations.NotNull;

/**
 * The language of the diagnostics' documentation, written as "en" or "ru".
 */
public enum HelpLanguage implements TomlValueToStringConverter {
    EN("en"),
    RU("ru");

    @NotNull
    private final String tomlString;

    HelpLanguage(@NotNull String tomlString) {
        this.tomlString = tomlString;
    }

    @NotNull
    @Override
    public String getTomlString() {
        return tomlString;
    }
}
