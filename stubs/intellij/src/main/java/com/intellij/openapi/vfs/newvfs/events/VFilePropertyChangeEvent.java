// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent:
// a file renamed or moved.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFilePropertyChangeEvent extends VFileEvent {
    @NotNull
    private final String oldPath;
    @NotNull
    private final String newPath;

    public VFilePropertyChangeEvent(@NotNull VirtualFile file, @NotNull String oldPath, @NotNull String newPath) {
        super(file);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @NotNull
    public String getOldPath() {
        return oldPath;
    }

    @NotNull
    public String getNewPath() {
        return newPath;
    }
}
