// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.DataKey: a typed key of an
// action event's data.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public final class DataKey<T> {
    @NotNull
    private final String name;

    private DataKey(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public static <T> DataKey<T> create(@NotNull String name) {
        return new DataKey<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
