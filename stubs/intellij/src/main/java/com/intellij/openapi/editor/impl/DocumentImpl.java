// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.impl.DocumentImpl: the text kept
// in a Swing PlainDocument, so an editor's text area edits the same text; listeners hear of every
// change, made through this API or typed.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NotNull;

public final class DocumentImpl implements Document {
    private final PlainDocument text = new PlainDocument();
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private boolean modified;

    public DocumentImpl(@NotNull String content) {
        setText(content);
        text.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                change(() -> super.insertString(fb, offset, string, attr));
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                change(() -> super.remove(fb, offset, length));
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attrs) throws BadLocationException {
                change(() -> super.replace(fb, offset, length, s, attrs));
            }
        });
    }

    private interface Edit {
        void run() throws BadLocationException;
    }

    private void change(@NotNull Edit edit) throws BadLocationException {
        final DocumentEvent event = new DocumentEvent(this);
        listeners.forEach(l -> l.beforeDocumentChange(event));
        edit.run();
        modified = true;
        listeners.forEach(l -> l.documentChanged(event));
    }

    @NotNull
    public PlainDocument getSwingDocument() {
        return text;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // Replaces the whole text without telling listeners, as a reload from disk does.
    public void setText(@NotNull String content) {
        // Clearing the filter also leaves modified false afterwards; the platform's setText fires
        // document events like any other change.
        final DocumentFilter filter = text.getDocumentFilter();
        text.setDocumentFilter(null);
        try {
            text.replace(0, text.getLength(), content, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } finally {
            text.setDocumentFilter(filter);
        }
        modified = false;
    }

    private Element line(int line) {
        final Element root = text.getDefaultRootElement();
        if (line < 0 || line >= root.getElementCount()) {
            throw new IndexOutOfBoundsException("Wrong line: " + line + ". Available lines count: " + root.getElementCount());
        }
        return root.getElement(line);
    }

    @Override
    public int getLineCount() {
        return text.getDefaultRootElement().getElementCount();
    }

    @Override
    public int getLineStartOffset(int line) {
        return line(line).getStartOffset();
    }

    @Override
    public int getLineEndOffset(int line) {
        return line(line).getEndOffset() - 1;
    }

    @NotNull
    @Override
    public String getText() {
        return getText(new TextRange(0, text.getLength()));
    }

    @NotNull
    @Override
    public String getText(@NotNull TextRange range) {
        try {
            return text.getText(range.getStartOffset(), range.getEndOffset() - range.getStartOffset());
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException(e.getMessage());
        }
    }

    @Override
    public void insertString(int offset, @NotNull CharSequence s) {
        replaceString(offset, offset, s);
    }

    @Override
    public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
        try {
            // No write action is needed and any line separator is accepted here, whereas the
            // platform's DocumentImpl throws when changed outside a write action or given a
            // carriage return.
            text.replace(startOffset, endOffset - startOffset, s.toString(), null);
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException(e.getMessage());
        }
    }

    @Override
    public void addDocumentListener(@NotNull DocumentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDocumentListener(@NotNull DocumentListener listener) {
        listeners.remove(listener);
    }
}
