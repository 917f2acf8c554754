// Stand-in for the IntelliJ platform's com.intellij.openapi.ui.JBPopupMenu: shows an action group as
// a popup menu where the mouse was clicked; the project is the one of the clicked window.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public class JBPopupMenu extends JPopupMenu {
    public static void showByEvent(@NotNull MouseEvent e, @NotNull String place, @NotNull ActionGroup group) {
        Project project = null;
        for (Component c = e.getComponent(); c != null && project == null; c = c.getParent()) {
            if (c instanceof JComponent jComponent) {
                project = (Project) jComponent.getClientProperty(Project.class);
            }
        }
        final JBPopupMenu menu = new JBPopupMenu();
        ActionManager.fillMenu(menu, group, place, project, Map.of());
        menu.show(e.getComponent(), e.getX(), e.getY());
    }
}
