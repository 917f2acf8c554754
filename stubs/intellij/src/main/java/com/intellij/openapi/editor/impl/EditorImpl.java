// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.impl.EditorImpl: a text area over
// the document; range highlighters are painted boxes or fills of the text area's highlighter.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditorImpl implements Editor {
    @NotNull
    private final DocumentImpl document;
    @NotNull
    private final JTextArea textArea;

    public EditorImpl(@NotNull DocumentImpl document) {
        this.document = document;
        this.textArea = new JTextArea(document.getSwingDocument());
    }

    @NotNull
    @Override
    public Document getDocument() {
        return document;
    }

    @NotNull
    @Override
    public JComponent getContentComponent() {
        return textArea;
    }

    public void moveCaretTo(int offset) {
        textArea.setCaretPosition(Math.max(0, Math.min(offset, textArea.getDocument().getLength())));
    }

    @NotNull
    @Override
    public MarkupModel getMarkupModel() {
        // Each call builds a new MarkupModel over the same Swing highlighter, unlike IntelliJ,
        // where the editor always hands back its one markup model.
        return new MarkupModel() {
            // The layer and target area are ignored in this stub, so highlighters are not ordered
            // by layer and never widen to whole lines as they can in IntelliJ.
            @NotNull
            @Override
            public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer,
                                                        @Nullable TextAttributes textAttributes,
                                                        @NotNull HighlighterTargetArea targetArea) {
                try {
                    final Object tag = textArea.getHighlighter().addHighlight(startOffset, endOffset, painter(textAttributes));
                    return new Highlight(tag);
                } catch (BadLocationException e) {
                    throw new IndexOutOfBoundsException(e.getMessage());
                }
            }

            @Override
            public void removeHighlighter(@NotNull RangeHighlighter highlighter) {
                textArea.getHighlighter().removeHighlight(((Highlight) highlighter).tag());
            }
        };
    }

    private record Highlight(Object tag) implements RangeHighlighter {
    }

    @NotNull
    private static Highlighter.HighlightPainter painter(@Nullable TextAttributes attributes) {
        // Only a background fill and a BOXED outline are painted here; the foreground colour and
        // font type that IntelliJ applies to the text have no effect.
        return (Graphics g, int p0, int p1, Shape bounds, JTextComponent c) -> {
            if (attributes == null) {
                return;
            }
            try {
                final Rectangle start = c.modelToView2D(p0).getBounds();
                final Rectangle end = c.modelToView2D(p1).getBounds();
                final Rectangle box = start.union(end);
                if (attributes.getBackgroundColor() != null) {
                    g.setColor(attributes.getBackgroundColor());
                    g.fillRect(box.x, box.y, box.width, box.height);
                }
                if (attributes.getEffectType() == EffectType.BOXED && attributes.getEffectColor() != null) {
                    g.setColor(attributes.getEffectColor());
                    g.drawRect(box.x, box.y, Math.max(box.width, 1), box.height - 1);
                }
            } catch (BadLocationException ignored) {
                // the range left the text; nothing to paint
            }
        };
    }
}
