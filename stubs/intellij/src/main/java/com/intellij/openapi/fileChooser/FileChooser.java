// Stand-in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileChooser: a Swing file
// chooser that follows the descriptor.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooser {
    private FileChooser() {
    }

    @Nullable
    public static VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                         @Nullable VirtualFile toSelect) {
        // Here toSelect, or else the project's base path, only sets where the Swing chooser
        // starts; IntelliJ's chooser also selects toSelect.
        final JFileChooser chooser = new JFileChooser(toSelect != null ? toSelect.getPath()
                : project != null ? project.getBasePath() : null);
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setFileSelectionMode(descriptor.isChooseFiles()
                ? (descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY)
                : JFileChooser.DIRECTORIES_ONLY);
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(f.getPath());
                return file != null && descriptor.isFileVisible(file);
            }

            @Override
            public String getDescription() {
                return descriptor.getDescription() != null ? descriptor.getDescription() : "";
            }
        });
        if (chooser.showDialog(null, "OK") != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return LocalFileSystem.getInstance().findFileByPath(chooser.getSelectedFile().getPath());
    }
}
