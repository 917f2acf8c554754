// Stand-in for the IntelliJ platform's com.intellij.openapi.fileEditor.OpenFileDescriptor: a file and
// the offset, or the 0-based line and column, to show.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor {
    @NotNull
    private final VirtualFile file;
    private final int offset;
    private final int line;
    private final int column;

    /**
     * The project is not kept in this stub, unlike IntelliJ, whose descriptor keeps it and returns
     * it from getProject.
     */
    public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
        this.file = file;
        this.offset = offset;
        this.line = -1;
        this.column = -1;
    }

    public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int line, int column) {
        this.file = file;
        this.offset = -1;
        this.line = line;
        this.column = column;
    }

    @NotNull
    public VirtualFile getFile() {
        return file;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
