// Stand-in for the IntelliJ platform's com.intellij.ide.projectView.impl.AbstractProjectViewPane: a
// tree of the project and its selection.
package com.intellij.ide.projectView.impl;

import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProjectViewPane {
    @NotNull
    public abstract JTree getTree();

    public abstract Object @NotNull [] getSelectedElements();
}
