// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.Document: the text of a file with
// 0-based lines.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public interface Document {
    int getLineCount();

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    @NotNull
    String getText();

    @NotNull
    String getText(@NotNull TextRange range);

    void insertString(int offset, @NotNull CharSequence s);

    void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);

    void addDocumentListener(@NotNull DocumentListener listener);

    void removeDocumentListener(@NotNull DocumentListener listener);
}
