// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.newvfs.BulkFileListener.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BulkFileListener {
    default void after(@NotNull List<? extends VFileEvent> events) {
    }
}
