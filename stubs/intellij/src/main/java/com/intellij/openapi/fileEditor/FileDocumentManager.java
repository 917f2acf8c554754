// Stand-in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileDocumentManager: one
// document per text file, read as UTF-8 and saved with the file's own line separator; an unmodified
// document is read again when the file changed on disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    private final Map<VirtualFile, Loaded> documents = new LinkedHashMap<>();

    private record Loaded(@NotNull DocumentImpl document, @NotNull String lineSeparator, long timeStamp) {
    }

    @NotNull
    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized Document getDocument(@NotNull VirtualFile file) {
        // Only directories give null here; IntelliJ also gives null for files of a binary type.
        if (file.isDirectory()) {
            return null;
        }
        final Loaded loaded = documents.get(file);
        if (loaded != null && (loaded.document().isModified() || loaded.timeStamp() == file.getTimeStamp())) {
            return loaded.document();
        }
        final String content;
        try {
            // Always decoded as UTF-8 here, whereas IntelliJ uses the charset it detects or is
            // configured for the file.
            content = Files.readString(file.toNioPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        final String lineSeparator = content.contains("\r\n") ? "\r\n" : "\n";
        final String text = content.replace("\r\n", "\n").replace('\r', '\n');
        final DocumentImpl document = loaded != null ? loaded.document() : new DocumentImpl(text);
        document.setText(text);
        documents.put(file, new Loaded(document, lineSeparator, file.getTimeStamp()));
        return document;
    }

    @Nullable
    public synchronized VirtualFile getFile(@NotNull Document document) {
        return documents.entrySet().stream()
                .filter(e -> e.getValue().document() == document)
                .map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    public synchronized void saveDocument(@NotNull Document document) {
        final VirtualFile file = getFile(document);
        final Loaded loaded = file == null ? null : documents.get(file);
        if (loaded == null || !loaded.document().isModified()) {
            return;
        }
        try {
            Files.writeString(file.toNioPath(), document.getText().replace("\n", loaded.lineSeparator()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded.document().setModified(false);
        documents.put(file, new Loaded(loaded.document(), loaded.lineSeparator(), file.getTimeStamp()));
    }

    public synchronized void saveAllDocuments() {
        documents.values().stream().map(Loaded::document).toList().forEach(this::saveDocument);
    }
}
