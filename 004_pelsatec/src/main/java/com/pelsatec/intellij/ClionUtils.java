/*
 * Expands a set of path strings into a flat list of regular files, descending into directories
 * recursively, and shows error text in a modal dialog. getAllFiles handles the top-level paths and
 * hands each directory to getFilesFromDirectory, which calls itself for nested directories.
 */
package com.pelsatec.intellij;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

public class ClionUtils {

    /**
     * Depth-first walk; requireNonNull throws NullPointerException when listFiles returns null, as
     * it does for a directory that cannot be read.
     */
    @NotNull
    private static List<File> getFilesFromDirectory(@NotNull File directory) {
        List<File> files = new ArrayList<>();
        List<File> fileItems =
                new ArrayList<>(Arrays.asList(Objects.requireNonNull(directory.listFiles())));
        for (File fileItem : fileItems) {
            if (fileItem.isFile()) {
                files.add(fileItem);
                continue;
            }
            if (fileItem.isDirectory()) {
                files.addAll(getFilesFromDirectory(fileItem));
            }
        }
        return files;
    }

    @NotNull
    public static List<File> getAllFiles(@NotNull Set<String> analysisItems) {
        List<File> files = new ArrayList<>();
        for (String analysisItem : analysisItems) {
            File fileItem = new File(analysisItem);

            if (fileItem.isDirectory()) {
                files.addAll(getFilesFromDirectory(fileItem));
                continue;
            }
            if (fileItem.isFile()) {
                files.add(fileItem);
            }
        }
        return files;
    }

    /**
     * Modal error dialog with no parent window, titled with the extension id.
     */
    public static void showMessageBox(@NotNull String text) {
        JOptionPane.showMessageDialog(null, text, PelsaTecPlugin.EXTENSION_ID, JOptionPane.ERROR_MESSAGE);
    }
}
