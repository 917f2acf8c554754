// Stand-in for the IntelliJ platform's com.intellij.openapi.project.Project: a folder with the
// plug-ins' project components and a message bus.
package com.intellij.openapi.project;

import com.intellij.util.messages.MessageBus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project {
    @NotNull
    String getName();

    @Nullable
    String getBasePath();

    <T> T getComponent(@NotNull Class<T> interfaceClass);

    @NotNull
    MessageBus getMessageBus();
}
