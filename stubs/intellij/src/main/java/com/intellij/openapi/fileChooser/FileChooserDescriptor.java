// Stand-in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileChooserDescriptor: what a
// file chooser may pick (files, folders, jars) and which files it shows.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    @Nullable
    private String title;
    @Nullable
    private String description;
    @Nullable
    private Condition<? super VirtualFile> fileFilter;

    /**
     * chooseJarContents and chooseMultiple are ignored, and jars just count as files, unlike
     * IntelliJ, where they allow browsing into jars and picking several files.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                                 boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
        this.chooseFolders = chooseFolders;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    // A file the filter refuses is not shown; folders are always shown.
    public boolean isFileVisible(@NotNull VirtualFile file) {
        return file.isDirectory() || fileFilter == null || fileFilter.value(file);
    }

    @NotNull
    public FileChooserDescriptor withTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    @NotNull
    public FileChooserDescriptor withDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    @NotNull
    public FileChooserDescriptor withFileFilter(@Nullable Condition<? super VirtualFile> filter) {
        this.fileFilter = filter;
        return this;
    }

    /**
     * Empty in this stub; in IntelliJ it keeps the chooser from using the native system dialog.
     */
    public void setForcedToUseIdeaFileChooser(boolean forced) {
    }
}
