/*
 * Builds the project description the analyzer consumes from the IDE module model: one JsonModule
 * per module with its name, the configured project path, its source and test source roots, and the
 * class roots of its dependencies. AnalyzeTask calls evaluate inside a read action.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem;
import com.pelsatec.JsonModule;
import com.pelsatec.JsonProject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.java.JavaSourceRootType;

public final class IdeaProjectEvaluator {
    private IdeaProjectEvaluator() {}

    @NotNull
    private static String getPath(@NotNull VirtualFile file) {
        // Roots inside archives are mapped to the local archive file, so a jar root is reported as
        // the jar's own path; without a local file the virtual path is kept.
        if (file.getFileSystem() instanceof ArchiveFileSystem) {
            VirtualFile vf =
                ((ArchiveFileSystem) file.getFileSystem())
                    .findLocalByRootPath(file.getPath());
            if (vf != null) {
                return vf.getPath();
            }
        }
        return file.getPath();
    }

    @NotNull
    static JsonProject evaluate(Project ideaProject) {
        JsonProject project = new JsonProject();
        // A null projectPath in the config throws NullPointerException before any module is read.
        String projectPath = Objects.requireNonNull(ideaProject
            .getComponent(PelsaTecPlugin.class).getConfig().projectPath);

        Set<JavaSourceRootType> sourceTypes = new HashSet<>(Arrays.asList(
            JavaSourceRootType.SOURCE,
            JavaSourceRootType.TEST_SOURCE));

        for (Module module : ModuleManager.getInstance(ideaProject).getModules()) {
            Set<String> sources =
                ModuleRootManager.getInstance(module)
                    .getSourceRoots(sourceTypes).stream()
                    .map(IdeaProjectEvaluator::getPath)
                    .collect(Collectors.toSet());
            // Dependencies are followed recursively, the module's own sources are excluded, and
            // only class roots are taken; the set removes roots shared by several dependencies.
            Set<String> externals =
                Stream.of(
                    ModuleRootManager.getInstance(module)
                    .orderEntries().recursively()
                    .withoutModuleSourceEntries()
                    .classes().getRoots())
                    .map(IdeaProjectEvaluator::getPath)
                    .collect(Collectors.toSet());
            project.modules.add(new JsonModule(
                module.getName(),
                projectPath,
                sources,
                externals
            ));
        }
        return project;
    }
}
