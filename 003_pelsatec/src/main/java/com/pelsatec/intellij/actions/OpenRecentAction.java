package com.pelsatec.intellij.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;
import com.pelsatec.intellij.PelsaTecPlugin;

import java.io.File;

public class OpenRecentAction extends AnAction {
    /**
     * Path of the recent-reports list that OpenAction writes.
     */
    public static final File RECENT_FILE = new File(Utils.absolutePath(AnalyzerConfig.PVS_JAVA_LOCATION, "recent.json"));

    private String mPath;

    /**
     * The report path also serves as the menu item's text.
     */
    public OpenRecentAction(String absolutePath) {
        super(absolutePath);
        mPath = absolutePath;
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
        if (event.getProject() == null) return;
        final PelsaTecPlugin pvsComponent = event.getProject().getComponent(PelsaTecPlugin.class);
        pvsComponent.open(mPath);
        pvsComponent.openWindow();
    }
}
