package com.pelsatec.dataflow;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.AnnotationsDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;

/**
 * The types of the analysed module by qualified name: the ones DataFlow visits and the ones looked
 * up since the last clear(), with their supertypes. The annotations of library types come from
 * the native annotation database, shared by every analyzer thread.
 */
public class TypesCache {
    private static final AnnotationsDatabase nativeAnnotations = new AnnotationsDatabase();

    private final Map<String, CtType<?>> types = new HashMap<>();
    private final Annotation emptyAnnotation = new Annotation();

    @NotNull
    public static AnnotationsDatabase getNativeAnnotations() {
        return nativeAnnotations;
    }

    public void add(@NotNull CtType<?> type) {
        types.put(type.getQualifiedName(), type);
    }

    public void clear() {
        types.clear();
    }

    /**
     * Returns null when the type has no declaration, not even one built from the class path.
     */
    @Nullable
    public CtType<?> resolve(@Nullable CtTypeReference<?> reference) {
        if (reference == null) {
            return null;
        }
        CtType<?> type = types.get(reference.getQualifiedName());
        if (type == null) {
            try {
                type = reference.getTypeDeclaration();
            } catch (RuntimeException ignored) {
                return null;
            }
            if (type != null) {
                add(type);
            }
        }
        return type;
    }

    @Nullable
    public CtTypeReference<?> getSuperclass(@Nullable CtTypeReference<?> reference) {
        CtType<?> type = resolve(reference);
        return type == null ? null : type.getSuperclass();
    }

    /**
     * The superclasses, nearest first.
     */
    @NotNull
    public Collection<CtTypeReference<?>> getAllExtendedClasses(@Nullable CtTypeReference<?> reference) {
        Map<String, CtTypeReference<?>> classes = new LinkedHashMap<>();
        CtTypeReference<?> superclass = getSuperclass(reference);
        while (superclass != null && classes.putIfAbsent(superclass.getQualifiedName(), superclass) == null) {
            superclass = getSuperclass(superclass);
        }
        return new ArrayList<>(classes.values());
    }

    /**
     * The interfaces of the type and of its superclasses, with their superinterfaces; each once.
     */
    @NotNull
    public Collection<CtTypeReference<?>> getAllImplementedInterfaces(@Nullable CtTypeReference<?> reference) {
        Map<String, CtTypeReference<?>> interfaces = new LinkedHashMap<>();
        List<CtTypeReference<?>> pending = new ArrayList<>();
        if (reference != null) {
            pending.add(reference);
            pending.addAll(getAllExtendedClasses(reference));
        }
        while (!pending.isEmpty()) {
            CtType<?> type = resolve(pending.remove(0));
            if (type != null) {
                for (CtTypeReference<?> superInterface : type.getSuperInterfaces()) {
                    if (interfaces.putIfAbsent(superInterface.getQualifiedName(), superInterface) == null) {
                        pending.add(superInterface);
                    }
                }
            }
        }
        return new ArrayList<>(interfaces.values());
    }

    /**
     * True when the expression's type is the named type or extends or implements it.
     */
    public boolean isSubtypeOf(@Nullable CtExpression<?> expression, @NotNull String qualifiedName) {
        CtTypeReference<?> type = expression == null ? null : expression.getType();
        if (type == null) {
            return false;
        }
        return type.getQualifiedName().equals(qualifiedName)
                || getAllExtendedClasses(type).stream().anyMatch(t -> t.getQualifiedName().equals(qualifiedName))
                || getAllImplementedInterfaces(type).stream().anyMatch(t -> t.getQualifiedName().equals(qualifiedName));
    }

    @Nullable
    public Annotation getAnnotation(@NotNull String qualifiedName) {
        return nativeAnnotations.getTypeAnnotation(qualifiedName);
    }

    @NotNull
    public Annotation getEmptyAnnotation() {
        return emptyAnnotation;
    }
}
