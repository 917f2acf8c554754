// Stand-in for the IntelliJ platform's com.intellij.ide.plugins.PluginManagerCore: reads every
// META-INF/plugin.xml on the class path; the other stand-in services take the plug-ins' project
// components, extensions and actions from it.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PluginManagerCore {
    private static List<Descriptor> plugins;

    private PluginManagerCore() {
    }

    private static synchronized List<Descriptor> getPlugins() {
        if (plugins == null) {
            final List<Descriptor> loaded = new ArrayList<>();
            try {
                for (URL url : Collections.list(PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
                    try (InputStream stream = url.openStream()) {
                        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        loaded.add(new Descriptor(factory.newDocumentBuilder().parse(stream).getDocumentElement()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read plugin.xml", e);
            }
            plugins = loaded;
        }
        return plugins;
    }

    @Nullable
    public static PluginId getPluginByClassName(@NotNull String className) {
        final List<Descriptor> all = getPlugins();
        // The class name is ignored: this stub gives the first plug-in read from the class path,
        // or null when none was found, whereas IntelliJ gives the plug-in whose class loader holds
        // the named class.
        return all.isEmpty() ? null : all.get(0).getPluginId();
    }

    @Nullable
    public static PluginDescriptor getPlugin(@Nullable PluginId id) {
        return getPlugins().stream().filter(p -> p.getPluginId().equals(id)).findFirst().orElse(null);
    }

    // The child elements named childName of every plug-in's section (e.g. "extensions", "toolWindow").
    @NotNull
    public static List<Element> getExtensionElements(@NotNull String section, @NotNull String childName) {
        final List<Element> result = new ArrayList<>();
        for (Descriptor plugin : getPlugins()) {
            for (Element sectionElement : children(plugin.root, section)) {
                result.addAll(children(sectionElement, childName));
            }
        }
        return result;
    }

    @NotNull
    public static List<Element> children(@NotNull Element parent, @Nullable String name) {
        final List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && (name == null || element.getTagName().equals(name))) {
                result.add(element);
            }
        }
        return result;
    }

    @Nullable
    public static String childText(@NotNull Element parent, @NotNull String name) {
        final List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }

    private record Descriptor(@NotNull Element root) implements PluginDescriptor {
        @Override
        public PluginId getPluginId() {
            return new PluginId(childText(root, "id"));
        }

        @Override
        public String getVersion() {
            return childText(root, "version");
        }
    }
}
