// Stand-in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileChooserFactory: save
// dialogs are Swing file choosers; a name without one of the offered extensions gets the first one.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactory();

    @NotNull
    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    @NotNull
    public FileSaverDialog createSaveFileDialog(@NotNull FileSaverDescriptor descriptor, @Nullable Project project) {
        return (baseDir, filename) -> {
            final JFileChooser chooser = new JFileChooser(baseDir != null ? baseDir.getPath()
                    : project != null ? project.getBasePath() : null);
            // The descriptor's description is never shown here, unlike IntelliJ's save dialog,
            // which displays it.
            chooser.setDialogTitle(descriptor.getTitle());
            final String[] extensions = descriptor.getFileExtensions();
            for (String extension : extensions) {
                chooser.addChoosableFileFilter(new FileNameExtensionFilter(extension, extension));
            }
            if (filename != null) {
                chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), filename));
            }
            if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            File file = chooser.getSelectedFile();
            if (extensions.length > 0 && !Arrays.asList(extensions).contains(FilenameUtils.getExtension(file.getName()))) {
                final String extension = chooser.getFileFilter() instanceof FileNameExtensionFilter filter
                        ? filter.getExtensions()[0] : extensions[0];
                file = new File(file.getPath() + "." + extension);
            }
            return new VirtualFileWrapper(file);
        };
    }
}
