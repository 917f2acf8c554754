// Stand-in for the IntelliJ platform's com.intellij.ide.projectView.impl.AbstractProjectViewPane.
package com.intellij.ide.projectView.impl;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProjectViewPane {
    public abstract Object @NotNull [] getSelectedElements();
}
