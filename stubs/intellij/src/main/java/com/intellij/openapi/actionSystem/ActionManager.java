// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.ActionManager: the actions and
// groups of the plug-ins' plugin.xml files by id (a group without a class keeps its listed children;
// add-to-group appends to a group, made empty if new), and Swing menus built from a group.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public final class ActionManager {
    private static ActionManager instance;

    private static final AnAction SEPARATOR = new ListedGroup();

    private final Map<String, AnAction> actions = new HashMap<>();

    private ActionManager() {
    }

    @NotNull
    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
            for (Element element : PluginManagerCore.getExtensionElements("actions", null)) {
                instance.register(element, null);
            }
        }
        return instance;
    }

    @Nullable
    public AnAction getAction(@NotNull String id) {
        return actions.get(id);
    }

    private static final class ListedGroup extends ActionGroup {
        private final List<AnAction> children = new ArrayList<>();

        @Override
        public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
            return children.toArray(AnAction[]::new);
        }
    }

    private ListedGroup listedGroup(@NotNull String id) {
        return (ListedGroup) actions.computeIfAbsent(id, i -> new ListedGroup());
    }

    private void register(@NotNull Element element, @Nullable ListedGroup parent) {
        final AnAction action;
        switch (element.getTagName()) {
            case "separator" -> action = SEPARATOR;
            case "reference" -> action = actions.get(element.getAttribute("ref"));
            case "action", "group" -> {
                try {
                    action = element.hasAttribute("class")
                            ? (AnAction) Class.forName(element.getAttribute("class")).getConstructor().newInstance()
                            : listedGroup(element.getAttribute("id"));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                action.getTemplatePresentation().setText(element.hasAttribute("text") ? element.getAttribute("text") : action.getTemplatePresentation().getText());
                action.getTemplatePresentation().setDescription(element.getAttribute("description"));
                if (action instanceof ActionGroup group) {
                    group.setPopup(Boolean.parseBoolean(element.getAttribute("popup")));
                }
                actions.put(element.getAttribute("id"), action);
                for (Element child : PluginManagerCore.children(element, null)) {
                    if (child.getTagName().equals("add-to-group")) {
                        listedGroup(child.getAttribute("group-id")).children.add(action);
                    } else if (action instanceof ListedGroup listedGroup) {
                        register(child, listedGroup);
                    }
                }
            }
            default -> action = null;
        }
        if (parent != null && action != null) {
            parent.children.add(action);
        }
    }

    // Adds the group's children to a menu: popup groups become submenus filled each time they
    // open, other groups are inlined, and actions get items that their update() may hide or disable.
    public static void fillMenu(@NotNull JComponent menu, @NotNull ActionGroup group, @NotNull String place,
                                @Nullable Project project, @NotNull Map<DataKey<?>, ?> data) {
        for (AnAction child : group.getChildren(new AnActionEvent(project, place, group.getTemplatePresentation().clone(), data))) {
            if (child == SEPARATOR) {
                if (menu instanceof JMenu jMenu) {
                    jMenu.addSeparator();
                } else if (menu instanceof JPopupMenu popupMenu) {
                    popupMenu.addSeparator();
                }
                continue;
            }
            final AnActionEvent event = new AnActionEvent(project, place, child.getTemplatePresentation().clone(), data);
            child.update(event);
            if (!event.getPresentation().isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup childGroup && childGroup.isPopup()) {
                final JMenu subMenu = new JMenu(event.getPresentation().getText());
                subMenu.addMenuListener(new MenuListener() {
                    @Override
                    public void menuSelected(MenuEvent e) {
                        subMenu.removeAll();
                        fillMenu(subMenu, childGroup, place, project, data);
                    }

                    @Override
                    public void menuDeselected(MenuEvent e) {
                    }

                    @Override
                    public void menuCanceled(MenuEvent e) {
                    }
                });
                subMenu.setEnabled(event.getPresentation().isEnabled());
                menu.add(subMenu);
            } else if (child instanceof ActionGroup childGroup) {
                fillMenu(menu, childGroup, place, project, data);
            } else {
                final JMenuItem item = new JMenuItem(event.getPresentation().getText(), event.getPresentation().getIcon());
                item.setEnabled(event.getPresentation().isEnabled());
                item.setToolTipText(event.getPresentation().getDescription());
                item.addActionListener(e -> child.actionPerformed(event));
                menu.add(item);
            }
        }
    }
}
