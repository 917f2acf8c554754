// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.event.DocumentListener.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

public interface DocumentListener {
    default void beforeDocumentChange(@NotNull DocumentEvent event) {
    }

    default void documentChanged(@NotNull DocumentEvent event) {
    }
}
