// Stand-in for the IntelliJ platform's com.intellij.ui.ClickListener.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;

public abstract class ClickListener {
    public abstract boolean onClick(@NotNull MouseEvent event, int clickCount);

    public void installOn(@NotNull Component c) {
        c.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The result is ignored here; the platform consumes the event when onClick returns
                // true.
                onClick(e, e.getClickCount());
            }
        });
    }
}
