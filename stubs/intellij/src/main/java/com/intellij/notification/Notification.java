// Stand-in for the IntelliJ platform's com.intellij.notification.Notification: notify() writes the
// notification to the IDE's log (standard output).
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification {
    @NotNull
    private final String groupId;
    @NotNull
    private final String title;
    @NotNull
    private final String content;
    @NotNull
    private final NotificationType type;

    public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    @NotNull
    public Notification setImportant(boolean important) {
        // The flag is ignored in this stub, unlike the platform, which keeps it on the
        // notification.
        return this;
    }

    public void notify(@Nullable Project project) {
        System.out.println("[" + type + "] " + groupId + (project != null ? " (" + project.getName() + ")" : "")
                + ": " + title.replaceAll("<[^>]*>", "") + ": " + content);
    }
}
