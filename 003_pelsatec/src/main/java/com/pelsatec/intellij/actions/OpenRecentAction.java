/*
 * Reopens one report from the recent list. Its path is both the action's displayed text and the
 * file handed to openInBackground in a background task.
 */
package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.intellij.PelsaTecPlugin;

public class OpenRecentAction extends AnAction {

    /**
     * Absolute path set in the constructor and not changed afterwards.
     */
    private String mPath;

    public OpenRecentAction(String absolutePath) {
        super(absolutePath);
        mPath = absolutePath;
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        final PelsaTecPlugin<?, ?> pvsComponent = event.getProject().getComponent(PelsaTecPlugin.class);
        PelsaTecPlugin.runNewTaskBackgroundable(event.getProject(), indicator -> pvsComponent.openInBackground(mPath, indicator), true);
    }
}
