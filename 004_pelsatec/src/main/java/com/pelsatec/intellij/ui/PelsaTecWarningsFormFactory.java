package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the plugin's tool window with the warnings form of its project and remembers the form.
 */
public class PelsaTecWarningsFormFactory implements ToolWindowFactory {
    @NotNull
    private static final Map<Project, PelsaTecWarningsForm> FORMS = new WeakHashMap<>();

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        final PelsaTecWarningsForm form = new PelsaTecWarningsForm(project);
        synchronized (FORMS) {
            FORMS.put(project, form);
        }
        toolWindow.getComponent().add(form.getPanel(), BorderLayout.CENTER);
    }

    /**
     * Null until the project's tool window has been filled.
     */
    @Nullable
    public static PelsaTecWarningsForm getPelsaTecWarningsForm(@NotNull Project project) {
        synchronized (FORMS) {
            return FORMS.get(project);
        }
    }
}
