// Stand-in for the IntelliJ platform's com.intellij.openapi.wm.ToolWindow: a panel that its factory
// fills, shown in a window of its own when there is a display.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolWindow {
    @NotNull
    private final String id;
    @NotNull
    private final JPanel component = new JPanel(new BorderLayout());
    @Nullable
    private JFrame frame;

    ToolWindow(@NotNull Project project, @NotNull String id) {
        this.id = id;
        component.putClientProperty(Project.class, project);
    }

    @NotNull
    public JComponent getComponent() {
        return component;
    }

    public void show(@Nullable Runnable runnable) {
        if (!GraphicsEnvironment.isHeadless()) {
            if (frame == null) {
                frame = new JFrame(id);
                frame.add(component);
                frame.setSize(1000, 400);
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            }
            frame.setVisible(true);
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
