// Stand-in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileSaverDialog.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import org.jetbrains.annotations.Nullable;

public interface FileSaverDialog {
    @Nullable
    VirtualFileWrapper save(@Nullable VirtualFile baseDir, @Nullable String filename);
}
