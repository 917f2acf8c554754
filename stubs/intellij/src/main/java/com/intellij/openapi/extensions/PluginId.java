// Stand-in for the IntelliJ platform's com.intellij.openapi.extensions.PluginId.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public record PluginId(@NotNull String idString) {
}
