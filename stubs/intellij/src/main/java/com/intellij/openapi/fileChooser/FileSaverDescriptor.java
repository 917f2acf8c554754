// Stand-in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileSaverDescriptor: title,
// description and the extensions a save dialog offers.
package com.intellij.openapi.fileChooser;

import org.jetbrains.annotations.NotNull;

public class FileSaverDescriptor {
    @NotNull
    private final String title;
    @NotNull
    private final String description;
    @NotNull
    private final String[] extensions;

    public FileSaverDescriptor(@NotNull String title, @NotNull String description, @NotNull String... extensions) {
        this.title = title;
        this.description = description;
        this.extensions = extensions;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String[] getFileExtensions() {
        return extensions;
    }
}
