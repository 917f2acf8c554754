// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileContentChangeEvent extends VFileEvent {
    public VFileContentChangeEvent(@NotNull VirtualFile file) {
        super(file);
    }
}
