// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.VirtualFileSystem.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IntelliJ's base method returns null instead.
 */
public abstract class VirtualFileSystem {
    @Nullable
    public Path getNioPath(@NotNull VirtualFile file) {
        return file.toNioPath();
    }
}
