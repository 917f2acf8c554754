/*
 * Languages a diagnostic can belong to, each with display text. ECMAScript shows as "JavaScript",
 * and UNKNOWN covers unassigned codes.
 */
package com.pelsatec;

import org.jetbrains.annotations.NotNull;

public enum WarningLanguage {
    UNKNOWN("Unknown"),
    JAVA("Java"),
    CS("C#"),
    KOTLIN("Kotlin"),
    PYTHON("Python"),
    GO("Go"),
    C_CPP("C/C++"),
    ECMAScript("JavaScript");

    @NotNull
    public final String languageText;

    WarningLanguage(@NotNull String languageText) {
        this.languageText = languageText;
    }
}
