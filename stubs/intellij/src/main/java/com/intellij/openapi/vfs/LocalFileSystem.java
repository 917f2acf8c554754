// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.LocalFileSystem: existing files of the
// disk, one VirtualFile per absolute normalized path.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFileSystem extends VirtualFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    private final Map<Path, VirtualFile> files = new ConcurrentHashMap<>();

    @NotNull
    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    @Nullable
    public VirtualFile findFileByPath(@NotNull String path) {
        try {
            return refreshAndFindFileByNioFile(Paths.get(path));
        } catch (InvalidPathException e) {
            return null;
        }
    }

    @Nullable
    public VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) {
        final Path normalized = path.toAbsolutePath().normalize();
        if (!Files.exists(normalized)) {
            return null;
        }
        return files.computeIfAbsent(normalized, VirtualFile::new);
    }

    /**
     * Watches nothing here; the platform starts watching the root for changes on disk.
     */
    public void addRootToWatch(@NotNull String rootPath, boolean watchRecursively) {
    }
}
