/*
 * Reaches the Rider project-model workspace entirely through reflection. The entity,
 * workspace-model, URL and reference classes are resolved once in the static initializer, which
 * picks between two package layouts from the running IDE version. Entities are handled as opaque
 * objects: their path comes from getUrl followed by getPresentableUrl, and their kind is judged
 * from the path's extension or from the type of their descriptor. Walks down getChildrenEntities
 * and up getParentEntity answer the public queries, such as which projects own selected analyzable
 * files, which solution items are suppress files, and which vcxproj projects the solution holds.
 * Reflective failures are absorbed per call and become empty strings, empty lists, false or null,
 * so callers see a missing entity rather than an exception.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.rider.model.RdDependencyFolderDescriptor;
import com.jetbrains.rider.model.RdProjectDescriptor;
import com.jetbrains.rider.model.RdProjectFolderDescriptor;
import com.pelsatec.PelsaTecException;
import com.pelsatec.intellij.actions.AnalyzeActionRider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectViewWrapper {
    /**
     * Parsed from the running IDE's version in the static initializer; if parsing fails, both fall
     * back to 2021 and 1, which selects the older package names.
     */
    public static final int RIDER_MAJOR_VERSION;
    public static final int RIDER_MINOR_VERSION;

    // ProjectModelEntity
    @NotNull
    private static final Class<?> ProjectModelEntityClass;
    /**
     * The method handles below are resolved once in the static initializer and invoked on entity
     * instances; the class objects beside them are used to look up those handles or to test
     * instance membership.
     */
    @NotNull
    private static final Method getChildrenEntitiesMethod;
    @NotNull
    private static final Method getDescriptorMethod;
    @NotNull
    private static final Method getParentEntityMethod;
    @NotNull
    private static final Method getUrlMethod;
    // WorkspaceModelExtensionsKt
    @NotNull
    private static final Class<?> classWorkspaceModelExtensionsKt;
    @NotNull
    private static final Method getSolutionEntityMethod;
    @NotNull
    private static final Method getProjectModelEntitiesMethod;
    // WorkspaceModel
    @NotNull
    private static final Class<?> classWorkspaceModel;
    /**
     * Static Companion object of the workspace model class; it is read with a null target, and
     * calling getInstance on it with a project yields that project's workspace model.
     */
    @NotNull
    private static final Field workspaceModelCompanionField;
    @NotNull
    private static final Method workspaceModelCompanionGetInstanceMethod;
    // VirtualFileUrl
    @NotNull
    private static final Class<?> virtualFileUrlClass;
    @NotNull
    private static final Method getPresentableUrlMethod;
    // ProjectModelEntityReference
    @NotNull
    private static final Class<?> projectModelEntityReferenceClass;
    @NotNull
    private static final Method getEntityMethod;

    private ProjectViewWrapper() {
    }

    static {
        int majorVersion;
        int minorVersion;
        // Any failure, including a version part that is not a plain integer, falls back to 2021
        // and 1.
        try {
            majorVersion = Integer.parseInt(ApplicationInfo.getInstance().getMajorVersion());
            minorVersion = Integer.parseInt(ApplicationInfo.getInstance().getMinorVersionMainPart());
        } catch (Exception ignored) {
            majorVersion = 2021;
            minorVersion = 1;
        }
        RIDER_MAJOR_VERSION = majorVersion;
        RIDER_MINOR_VERSION = minorVersion;

        // Must run after the version fields are assigned, because isSuperNewRiderApi reads them to
        // choose the packages of WorkspaceModel and VirtualFileUrl. A missing class, method or
        // field aborts class initialization with the plugin's exception, so every later use of
        // this class fails instead of running with unset handles.
        try {
            ProjectModelEntityClass = Class.forName("com.jetbrains.rider.projectView.workspace.ProjectModelEntity");
            getChildrenEntitiesMethod = ProjectModelEntityClass.getMethod("getChildrenEntities");
            getDescriptorMethod = ProjectModelEntityClass.getMethod("getDescriptor");
            getParentEntityMethod = ProjectModelEntityClass.getMethod("getParentEntity");
            getUrlMethod = ProjectModelEntityClass.getMethod("getUrl");

            classWorkspaceModel = Class.forName(isSuperNewRiderApi() ? "com.intellij.platform.backend.workspace.WorkspaceModel" :
                    "com.intellij.workspaceModel.ide.WorkspaceModel");
            workspaceModelCompanionField = classWorkspaceModel.getField("Companion");
            workspaceModelCompanionGetInstanceMethod = workspaceModelCompanionField.getType().getMethod("getInstance",
                    Project.class);

            classWorkspaceModelExtensionsKt = Class.forName("com.jetbrains.rider.projectView.workspace.WorkspaceModelExtensionsKt");
            // The extension functions are looked up with the workspace model class as their first
            // declared parameter, which is why the calls below pass the model both as the invoke
            // target and as an argument.
            getSolutionEntityMethod = classWorkspaceModelExtensionsKt.getMethod("getSolutionEntity", classWorkspaceModel);
            getProjectModelEntitiesMethod = classWorkspaceModelExtensionsKt.getMethod("getProjectModelEntities", classWorkspaceModel,
                    VirtualFile.class, Project.class);

            virtualFileUrlClass = Class.forName(isSuperNewRiderApi() ? "com.intellij.platform.workspace.storage.url" +
                    ".VirtualFileUrl" : "com.intellij.workspaceModel.storage.url.VirtualFileUrl");
            getPresentableUrlMethod = virtualFileUrlClass.getMethod("getPresentableUrl");

            projectModelEntityReferenceClass = Class.forName("com.jetbrains.rider.projectView.workspace" +
                    ".ProjectModelEntityReference");
            getEntityMethod = projectModelEntityReferenceClass.getMethod("getEntity", Project.class);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            throw new PelsaTecException("PVS-Studio plugin can't find the class or " +
                    "interface ProjectModelEntity or one of its methods", e);
        }
    }

    private static boolean isSuperNewRiderApi() {
        // Example: 2023.2 and 2024.1 give true, while 2023.1 and 2022.3 give false.
        return RIDER_MAJOR_VERSION > 2023 || ((RIDER_MAJOR_VERSION == 2023) && (RIDER_MINOR_VERSION >= 2));
    }

    @NotNull
    private static String getExtension(@NotNull String filePath) {
        // Returns the text after the last dot without the dot, or an empty string when the name
        // has none; the checks below compare it case-sensitively, except isVCXProject.
        return FilenameUtils.getExtension(filePath);
    }

    public static boolean isSolution(@NotNull String filePath) {
        // Both .sln and .slnx count, matched in lower case only.
        return getExtension(filePath).equals("sln") ||
                getExtension(filePath).equals("slnx");
    }

    public static boolean isUproject(@NotNull String filePath) {
        return getExtension(filePath).equals("uproject");
    }

    public static boolean isAnalyzable(@NotNull String filePath) {
        return isSolution(filePath) || isUproject(filePath);
    }

    private static boolean isProject(@NotNull String filePath) {
        // Matched exactly against the project extensions listed on AnalyzeActionRider.
        return ArrayUtils.contains(AnalyzeActionRider.PROJECT_EXTENSIONS, getExtension(filePath));
    }

    private static boolean isVCXProject(@NotNull String filePath) {
        return "vcxproj".equalsIgnoreCase(getExtension(filePath));
    }

    public static boolean isAnalyzeFile(@NotNull Project project, @NotNull String filePath) {
        // The allowed extensions come from the project's plugin component and are stored without
        // the leading dot, so they compare directly with getExtension output.
        return project.getComponent(PelsaTecPlugin.class)
                .getValidAnalyzeFileExtensionsWithoutDot().contains(getExtension(filePath));
    }

    private static boolean isSuppressFile(@NotNull String filePath) {
        // Covers a plain .suppress extension and also the double suffix .suppress.json, whose own
        // extension is json.
        return getExtension(filePath).equals("suppress") || filePath.endsWith(".suppress.json");
    }

    /**
     * Returns only leaves: an entity with no children is returned as itself, otherwise the leaves
     * of each child are concatenated depth-first. Example: a solution with one project holding
     * files a and b yields [a, b], without the solution or the project; a childless solution
     * yields [solution].
     */
    @NotNull
    private static List<Object> getAllChildrenEntities(@Nullable Object entity) {
        if (entity == null) {
            return Collections.emptyList();
        }

        Iterator<?> entityChildrenIterator = getChildrenEntities(entity).iterator();
        if (!entityChildrenIterator.hasNext()) {
            return Collections.singletonList(entity);
        }

        List<Object> childrenList = new ArrayList<>();
        while (entityChildrenIterator.hasNext()) {
            Object current = entityChildrenIterator.next();
            childrenList.addAll(getAllChildrenEntities(current));
        }
        return childrenList;
    }

    /**
     * True only for an entity that is not the solution itself, has no project descriptor on itself
     * or any ancestor, and whose topmost ancestor is the solution, that is, an entity belonging to
     * the solution outside any project.
     */
    private static boolean isSolutionItem(@Nullable Object entity) {
        if (entity != null && !isSolutionEntity(entity)) {
            Object parentEntity = entity;
            Object previousEntity;
            do {
                if (getEntityDescriptor(parentEntity) instanceof RdProjectDescriptor) {
                    return false;
                }
                previousEntity = parentEntity;
                parentEntity = getParentEntity(parentEntity);
            } while (parentEntity != null);
            // previousEntity is the root, reached when getParentEntity returned null.
            return isSolutionEntity(previousEntity);
        }
        return false;
    }

    public static boolean isEmptySolutionEntitySuppressItems(@NotNull Project project) {
        return getSolutionEntitySuppressItems(project).isEmpty();
    }

    @NotNull
    private static List<Object> getSolutionEntitySuppressItems(@NotNull Project project) {
        // Works on leaf entities only, so a suppress file is found at any depth below the solution
        // but never inside a project.
        return getAllChildrenEntities(getSolutionEntity(project))
                .stream()
                .filter(ProjectViewWrapper::isSolutionItem)
                .filter(ProjectViewWrapper::isSuppressFileEntity)
                .collect(Collectors.toList());
    }

    @NotNull
    public static String getSolutionEntityPath(@NotNull Project project) {
        return getPathEntity(getSolutionEntity(project));
    }

    @Nullable
    public static Object getSolutionEntity(@NotNull Project project) {
        try {
            // The model is passed both as the invoke target and as the single declared parameter;
            // any reflective failure, including an unavailable model, returns null.
            Object workspaceModel = workspaceModelCompanionGetInstanceMethod.invoke(workspaceModelCompanionField.get(null), project);
            return getSolutionEntityMethod.invoke(workspaceModel, workspaceModel);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static boolean isSolutionEntity(@Nullable Object entity) {
        // Null or unreadable entities have an empty path, so they are never solutions.
        return isSolution(getPathEntity(entity));
    }

    public static boolean isAnalyzableEntity(@Nullable Object entity) {
        return isAnalyzable(getPathEntity(entity));
    }

    public static boolean isProjectEntity(@Nullable Object obj) {
        return isProject(getPathEntity(obj));
    }

    public static boolean isAnalyzeFileEntity(@NotNull Project project, @Nullable Object obj) {
        return isAnalyzeFile(project, getPathEntity(obj));
    }

    private static boolean isSuppressFileEntity(@Nullable Object obj) {
        return isSuppressFile(getPathEntity(obj));
    }

    /**
     * Copies the returned collection into a new list through its iterator, which is looked up on
     * the runtime class and made accessible because that class need not be public; any failure
     * gives an empty list, which callers read as a leaf.
     */
    @NotNull
    public static List<?> getChildrenEntities(@NotNull Object obj) {
        List<Object> childrenEntitiesList;
        try {
            Object childrenEntities = getChildrenEntitiesMethod.invoke(obj);
            Method iteratorMethod = childrenEntities.getClass().getMethod("iterator");
            iteratorMethod.setAccessible(true);
            Iterator<?> childrenEntitiesIterator = (Iterator<?>) iteratorMethod.invoke(childrenEntities);
            childrenEntitiesList = new ArrayList<>();
            while (childrenEntitiesIterator.hasNext()) {
                childrenEntitiesList.add(childrenEntitiesIterator.next());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return childrenEntitiesList;
    }

    @Nullable
    private static Object getEntityDescriptor(@NotNull Object obj) {
        try {
            return getDescriptorMethod.invoke(obj);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Null marks either the root or a failed call; the upward walks stop on both.
     */
    @Nullable
    private static Object getParentEntity(@NotNull Object obj) {
        try {
            return getParentEntityMethod.invoke(obj);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Resolves the project that owns an analyzable file or a project folder by walking up from the
     * entity itself, so a project entity returns itself. Any other entity gives null without
     * touching the list. If the walk reaches the root without finding a project, the entity is
     * appended to analyzeFilesWithoutProjectInParent when that list is given.
     */
    @Nullable
    private static Object getProjectForEntity(@NotNull Project project,
                                              @Nullable Object entity,
                                              @Nullable List<Object> analyzeFilesWithoutProjectInParent) {
        if (entity == null || (!isAnalyzeFileEntity(project, entity)
                && !(getEntityDescriptor(entity) instanceof RdProjectFolderDescriptor))) {
            return null;
        }
        Object parent = entity;
        while (parent != null) {
            if (isProjectEntity(parent)) {
                return parent;
            }
            parent = getParentEntity(parent);
        }
        if (analyzeFilesWithoutProjectInParent != null) {
            analyzeFilesWithoutProjectInParent.add(entity);
        }
        return null;
    }

    /**
     * Reads the entity's URL and then its presentable form; null input or any reflective failure
     * yields an empty string, which every is* check then treats as a path with no extension.
     */
    @NotNull
    public static String getPathEntity(@Nullable Object obj) {
        if (obj == null) {
            return "";
        }
        String s;
        try {
            s = (String) getPresentableUrlMethod.invoke(getUrlMethod.invoke(obj));
        } catch (Exception ignored) {
            return "";
        }
        return s;
    }

    /**
     * Same lookup as getChildrenEntities, but it only asks the iterator for a first element, so no
     * list is built.
     */
    private static boolean hasChildrenEntities(@NotNull Object obj) {
        try {
            Object childrenEntities = getChildrenEntitiesMethod.invoke(obj);
            Method iteratorMethod = childrenEntities.getClass().getMethod("iterator");
            iteratorMethod.setAccessible(true);
            return ((Iterator<?>) iteratorMethod.invoke(childrenEntities)).hasNext();
        } catch (Exception ignored) {
            return false;
        }
    }

    @Nullable
    public static Iterable<?> getEntitiesByVirtualFile(Project project, @NotNull VirtualFile vf) {
        try {
            Object workspaceModel = workspaceModelCompanionGetInstanceMethod.invoke(workspaceModelCompanionField.get(null), project);
            return (Iterable<?>) getProjectModelEntitiesMethod.invoke(workspaceModel, workspaceModel, vf, project);
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    @Nullable
    public static Object mapToEntity(@NotNull Object obj, @NotNull Project project) {
        try {
            return projectModelEntityReferenceClass.isInstance(obj) ? getEntityMethod.invoke(obj, project) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps a single entity, which may be null, so the list overload handles it; a null element is
     * skipped there.
     */
    @NotNull
    private static List<?> collectAllEntities(@Nullable Object entity, String... extensions) {
        return collectAllEntities(new ArrayList<Object>() {{
            add(entity);
        }}, extensions);
    }

    /**
     * Depth-first collection of every entity, at any depth, whose extension is in extensions,
     * skipping dependency folders together with their whole subtree. A matching parent is added
     * before its matching descendants, and recursion continues below a match. Example: with
     * extensions {cpp}, a project holding main.cpp and a dependency folder containing lib.cpp
     * yields only main.cpp.
     */
    @NotNull
    private static List<?> collectAllEntities(List<?> selectedEntities, String... extensions) {
        List<Object> allEntities = new ArrayList<>();
        for (Object entity : selectedEntities) {
            if ((entity != null) && (!(getEntityDescriptor(entity) instanceof RdDependencyFolderDescriptor))) {
                String filePath = getPathEntity(entity);
                if (!filePath.isEmpty() && ArrayUtils.contains(extensions, getExtension(filePath))) {
                    allEntities.add(entity);
                }
                if (hasChildrenEntities(entity)) {
                    allEntities.addAll(collectAllEntities(getChildrenEntities(entity), extensions));
                }
            }
        }
        return allEntities;
    }

    /**
     * Maps selected entities to their owning projects and appends the analyzable files found under
     * them to childAnalyzeFiles. A leaf that is an analyzable file contributes its enclosing
     * project. A project, or a project folder resolved upward to its project, is added only if its
     * subtree holds at least one analyzable file. Any other entity with children is searched
     * recursively. The result is a list, so one project may appear once for each entity that
     * contributes it.
     */
    @NotNull
    public static List<Object> collectProjects(
            @NotNull Project project,
            @Nullable Iterable<?> entities,
            @NotNull List<Object> childAnalyzeFiles,
            @Nullable List<Object> analyzeFilesWithoutProjectInParent) {
        List<Object> result = new ArrayList<>();
        if (entities == null) {
            return result;
        }
        for (Object entity : entities) {
            if (entity == null) {
                continue;
            }
            // Leaves never add to childAnalyzeFiles; only the project and project-folder branches
            // do.
            if (!hasChildrenEntities(entity)) {
                if (isAnalyzeFileEntity(project, entity)) {
                    Object projectForAnalyzeFile = getProjectForEntity(project, entity, analyzeFilesWithoutProjectInParent);
                    if (projectForAnalyzeFile != null) {
                        result.add(projectForAnalyzeFile);
                    }
                }
                continue;
            }
            Object entityProject = null;
            if (isProjectEntity(entity)) {
                entityProject = entity;
            } else {
                if (getEntityDescriptor(entity) instanceof RdProjectFolderDescriptor) {
                    entityProject = getProjectForEntity(project, entity, analyzeFilesWithoutProjectInParent);
                } else {
                    // entityProject stays null here, so the check below skips this entity once the
                    // recursion returns.
                    result.addAll(collectProjects(project, getChildrenEntities(entity), childAnalyzeFiles,
                            analyzeFilesWithoutProjectInParent));
                }
            }
            if (entityProject == null) {
                continue;
            }
            Set<String> fileExtensionsForCollect =
                    project.getComponent(PelsaTecPlugin.class).getValidAnalyzeFileExtensionsWithoutDot();
            // Files are collected under the selected entity, not under the resolved project, so a
            // project folder contributes only its own files while its whole project is still added
            // to the result.
            List<?> analyzeFiles = ProjectViewWrapper.collectAllEntities(entity,
                    fileExtensionsForCollect.toArray(String[]::new));
            if (!analyzeFiles.isEmpty()) {
                result.add(entityProject);
                childAnalyzeFiles.addAll(analyzeFiles);
            }
        }
        return result;
    }

    /**
     * Feeds every leaf of the solution tree to collectProjects, so each analyzable file maps to
     * its enclosing project, then keeps the projects whose path ends in vcxproj in any letter
     * case. Collecting into a set merges repeated entries that compare equal, such as one project
     * reached through several files. Files with no enclosing project are not recorded, because the
     * list argument is null.
     */
    public static Set<Object> collectVCXProjects(@NotNull Project project) {
        Object solutionEntity = ProjectViewWrapper.getSolutionEntity(project);
        return ProjectViewWrapper.collectProjects(project, ProjectViewWrapper.getAllChildrenEntities(solutionEntity),
                        new ArrayList<>(), null).stream()
                .filter(entity -> ProjectViewWrapper.isVCXProject(ProjectViewWrapper.getPathEntity(entity)))
                .collect(Collectors.toSet());
    }
}
