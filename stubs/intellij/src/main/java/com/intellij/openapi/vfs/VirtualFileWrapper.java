// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.VirtualFileWrapper: a file chosen in
// a save dialog, which may not exist yet.
package com.intellij.openapi.vfs;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class VirtualFileWrapper {
    @NotNull
    private final File file;

    public VirtualFileWrapper(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public File getFile() {
        return file;
    }
}
