// Stand-in for the IntelliJ platform's com.intellij.ui.IdeBorderFactory.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public final class IdeBorderFactory {
    private IdeBorderFactory() {
    }

    public static TitledBorder createTitledBorder(String title) {
        // A plain Swing titled border, not the platform's styled one.
        return BorderFactory.createTitledBorder(title);
    }
}
