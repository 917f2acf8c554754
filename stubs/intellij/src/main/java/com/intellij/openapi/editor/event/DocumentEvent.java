// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.event.DocumentEvent.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only the document; the platform's event also gives the offset and the old and new text.
 */
public class DocumentEvent {
    @NotNull
    private final Document document;

    public DocumentEvent(@NotNull Document document) {
        this.document = document;
    }

    @NotNull
    public Document getDocument() {
        return document;
    }
}
