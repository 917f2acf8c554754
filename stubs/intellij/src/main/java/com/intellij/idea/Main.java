// Stand-in for the IntelliJ platform's launcher (com.intellij.idea.Main): opens the folder given on
// the command line as a project, with the plug-ins of every META-INF/plugin.xml on the class path,
// and shows the main frame: the Tools menu holds the actions added to "ToolsMenu", the View menu
// opens the tool windows. Closing the frame closes the project, unless a plug-in objects.
package com.intellij.idea;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        final Project project = ProjectManager.getInstance().loadAndOpenProject(args.length > 0 ? args[0] : ".");
        SwingUtilities.invokeAndWait(() -> {
            final ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
            final JFrame frame = new JFrame(project.getName() + " - " + project.getBasePath());
            final JMenuBar menuBar = new JMenuBar();
            final JMenu tools = new JMenu("Tools");
            tools.addMenuListener(new MenuListener() {
                @Override
                public void menuSelected(MenuEvent e) {
                    tools.removeAll();
                    final ActionGroup toolsMenu = (ActionGroup) ActionManager.getInstance().getAction("ToolsMenu");
                    if (toolsMenu != null) {
                        ActionManager.fillMenu(tools, toolsMenu, ActionPlaces.MAIN_MENU, project, Map.of());
                    }
                }

                @Override
                public void menuDeselected(MenuEvent e) {
                }

                @Override
                public void menuCanceled(MenuEvent e) {
                }
            });
            final JMenu view = new JMenu("View");
            for (String id : toolWindowManager.getToolWindowIds()) {
                final JMenuItem item = new JMenuItem(id);
                item.addActionListener(e -> toolWindowManager.getToolWindow(id).show(null));
                view.add(item);
            }
            menuBar.add(tools);
            menuBar.add(view);
            frame.setJMenuBar(menuBar);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if (ProjectManager.getInstance().closeAndDispose(project)) {
                        System.exit(0);
                    }
                }
            });
            frame.setSize(800, 120);
            frame.setVisible(true);
        });
    }
}
