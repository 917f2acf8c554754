// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.VirtualFileManager.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VirtualFileManager {
    public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("VFS changes", BulkFileListener.class);

    private static final VirtualFileManager INSTANCE = new VirtualFileManager();

    @NotNull
    public static VirtualFileManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public VirtualFile refreshAndFindFileByNioPath(@NotNull Path path) {
        return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
    }
}
