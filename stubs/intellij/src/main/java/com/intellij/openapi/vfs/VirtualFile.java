// Stand-in for the IntelliJ platform's com.intellij.openapi.vfs.VirtualFile: a file of the local file
// system; LocalFileSystem hands out one instance per path.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFile {
    @NotNull
    private final Path path;

    VirtualFile(@NotNull Path path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return FilenameUtils.separatorsToUnix(path.toString());
    }

    @NotNull
    public String getName() {
        final Path fileName = path.getFileName();
        return fileName == null ? path.toString() : fileName.toString();
    }

    @Nullable
    public String getExtension() {
        final String extension = FilenameUtils.getExtension(getName());
        return extension.isEmpty() ? null : extension;
    }

    @Nullable
    public String getCanonicalPath() {
        try {
            return FilenameUtils.separatorsToUnix(path.toRealPath().toString());
        } catch (IOException e) {
            return getPath();
        }
    }

    @NotNull
    public VirtualFileSystem getFileSystem() {
        return LocalFileSystem.getInstance();
    }

    /**
     * Read from the disk on each call; the platform returns the timestamp it stored at its last
     * refresh.
     */
    public long getTimeStamp() {
        return path.toFile().lastModified();
    }

    public boolean isDirectory() {
        return Files.isDirectory(path);
    }

    @NotNull
    public Path toNioPath() {
        return path;
    }

    @Override
    public String toString() {
        return "file://" + getPath();
    }
}
