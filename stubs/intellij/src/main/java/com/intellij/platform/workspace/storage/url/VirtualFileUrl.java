// Stand-in for the IntelliJ platform's com.intellij.platform.workspace.storage.url.VirtualFileUrl: the
// location of a workspace entity.
package com.intellij.platform.workspace.storage.url;

import org.jetbrains.annotations.NotNull;

public record VirtualFileUrl(@NotNull String getPresentableUrl) {
}
