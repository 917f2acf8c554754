// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.newvfs.events.VFileEvent: a change of
// one file, published on VirtualFileManager.VFS_CHANGES.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import org.jetbrains.annotations.NotNull;

public abstract class VFileEvent {
    @NotNull
    private final VirtualFile file;

    protected VFileEvent(@NotNull VirtualFile file) {
        this.file = file;
    }

    @NotNull
    public VirtualFile getFile() {
        return file;
    }

    @NotNull
    public VirtualFileSystem getFileSystem() {
        return file.getFileSystem();
    }
}
