// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.Editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.MarkupModel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface Editor {
    @NotNull
    Document getDocument();

    @NotNull
    MarkupModel getMarkupModel();

    @NotNull
    JComponent getContentComponent();
}
