/*
 * Opens the plugin's settings through PelsaTecPlugin.openSettings, and does nothing when the event
 * carries no project.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.PelsaTecPlugin;

public class OpenSettingsAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        if (e.getProject() != null) e.getProject().getComponent(PelsaTecPlugin.class).openSettings();
    }
}
