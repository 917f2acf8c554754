// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VFileDeleteEvent extends VFileEvent {
    public VFileDeleteEvent(@NotNull VirtualFile file) {
        super(file);
    }
}
