// Stand-in for the IntelliJ platform's com.intellij.openapi.wm.ToolWindowManager: the tool windows
// that the plug-ins' plugin.xml files declare, each filled by its factory when the project first asks.
package com.intellij.openapi.wm;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public final class ToolWindowManager {
    private static final Map<Project, ToolWindowManager> MANAGERS = new WeakHashMap<>();

    private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    private ToolWindowManager(@NotNull Project project) {
        // Each factory fills its window as soon as the manager is made; the platform calls
        // createToolWindowContent only when a window is first shown.
        for (Element declaration : PluginManagerCore.getExtensionElements("extensions", "toolWindow")) {
            final ToolWindow toolWindow = new ToolWindow(project, declaration.getAttribute("id"));
            try {
                ((ToolWindowFactory) Class.forName(declaration.getAttribute("factoryClass")).getConstructor().newInstance())
                        .createToolWindowContent(project, toolWindow);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            toolWindows.put(declaration.getAttribute("id"), toolWindow);
        }
    }

    @NotNull
    public static synchronized ToolWindowManager getInstance(@NotNull Project project) {
        return MANAGERS.computeIfAbsent(project, ToolWindowManager::new);
    }

    @NotNull
    public String[] getToolWindowIds() {
        return toolWindows.keySet().toArray(String[]::new);
    }

    @Nullable
    public ToolWindow getToolWindow(@NotNull String id) {
        return toolWindows.get(id);
    }
}
