/*
 * Adapts DocumentListener to one Runnable. The Runnable runs on inserts, removals and attribute
 * changes alike, and is given no event details.
 */
package com.pelsatec.intellij.ui.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the same action on any change of a text component's document.
 */
public class SimpleDocumentListener implements DocumentListener {
    @NotNull
    private final Runnable onChange;

    public SimpleDocumentListener(@NotNull Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        onChange.run();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        onChange.run();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        onChange.run();
    }
}
