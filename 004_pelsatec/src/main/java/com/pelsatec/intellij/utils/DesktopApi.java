package com.pelsatec.intellij.utils;

import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPlugin;

import java.awt.Desktop;
import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DesktopApi {
    private DesktopApi() {
    }

    /**
     * Opens the address in the default browser; where there is none, the address is shown in an
     * error notification instead.
     */
    public static void tryDesktopBrowse(@NotNull String url, @Nullable Project project) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception ignored) {
            // reported below
        }
        PelsaTecPlugin.showErrorNotification(project, "Cannot open a browser. Please open " + url);
    }
}
