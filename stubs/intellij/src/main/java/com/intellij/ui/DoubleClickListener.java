// Stand-in for the IntelliJ platform's com.intellij.ui.DoubleClickListener.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;

public abstract class DoubleClickListener {
    protected abstract boolean onDoubleClick(@NotNull MouseEvent event);

    public void installOn(@NotNull Component c) {
        c.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The result is ignored here; the platform consumes the event on true.
                    onDoubleClick(e);
                }
            }
        });
    }
}
