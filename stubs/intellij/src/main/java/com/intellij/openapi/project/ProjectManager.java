// Stand-in for the IntelliJ platform's com.intellij.openapi.project.ProjectManager: opens a folder as
// a project, creating the project components that the plug-ins' plugin.xml files declare, and
// closes it when no vetoable listener objects.
package com.intellij.openapi.project;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public final class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager();

    private final Map<Project, List<ProjectManagerListener>> listeners = new HashMap<>();

    @NotNull
    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener) {
        listeners.computeIfAbsent(project, p -> new ArrayList<>()).add(listener);
    }

    @NotNull
    public Project loadAndOpenProject(@NotNull String path) throws ReflectiveOperationException {
        final ProjectImpl project = new ProjectImpl(Paths.get(path).toAbsolutePath().normalize());
        for (Element component : PluginManagerCore.getExtensionElements("project-components", "component")) {
            final String implementation = PluginManagerCore.childText(component, "implementation-class");
            final String declared = PluginManagerCore.childText(component, "interface-class");
            final Class<?> implementationClass = Class.forName(implementation);
            final Object instance = implementationClass.getConstructor(Project.class).newInstance(project);
            project.components.put(Class.forName(declared != null ? declared : implementation), instance);
        }
        return project;
    }

    /**
     * Unlike the platform, which disposes the project when it closes, this stub only asks the
     * vetoable listeners and then drops the project's listeners; the project, its components and
     * its message bus stay usable.
     */
    public boolean closeAndDispose(@NotNull Project project) {
        final List<ProjectManagerListener> projectListeners;
        synchronized (this) {
            projectListeners = new ArrayList<>(listeners.getOrDefault(project, List.of()));
        }
        for (ProjectManagerListener listener : projectListeners) {
            if (listener instanceof VetoableProjectManagerListener vetoable && !vetoable.canClose(project)) {
                return false;
            }
        }
        synchronized (this) {
            listeners.remove(project);
        }
        return true;
    }

    private static final class ProjectImpl implements Project {
        @NotNull
        private final Path basePath;
        private final Map<Class<?>, Object> components = new HashMap<>();
        private final MessageBus messageBus = new MessageBus();

        private ProjectImpl(@NotNull Path basePath) {
            this.basePath = basePath;
        }

        @NotNull
        @Override
        public String getName() {
            final Path fileName = basePath.getFileName();
            return fileName == null ? basePath.toString() : fileName.toString();
        }

        /**
         * Never null here; the platform gives null for its default project.
         */
        @Nullable
        @Override
        public String getBasePath() {
            return basePath.toString();
        }

        @Override
        public <T> T getComponent(@NotNull Class<T> interfaceClass) {
            return interfaceClass.cast(components.get(interfaceClass));
        }

        @NotNull
        @Override
        public MessageBus getMessageBus() {
            return messageBus;
        }

        @Override
        public String toString() {
            return "Project " + getName();
        }
    }
}
