// Stand-in for the IntelliJ platform's com.intellij.openapi.extensions.PluginDescriptor: what a
// plug-in's plugin.xml says about it.
package com.intellij.openapi.extensions;

public interface PluginDescriptor {
    PluginId getPluginId();

    String getVersion();
}
