package com.pelsatec.dataflow;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtVariableReference;

/**
 * The declarations of the variable references met since the last clear(). A field is looked up in
 * its declaring type through the TypesCache first, then along the type's hierarchy.
 */
public class VariablesCache {
    private final TypesCache types;
    private final Map<CtVariableReference<?>, CtVariable<?>> declarations = new IdentityHashMap<>();

    public VariablesCache(@NotNull TypesCache types) {
        this.types = types;
    }

    public void clear() {
        declarations.clear();
    }

    /**
     * Returns null when the reference has no declaration.
     */
    @Nullable
    public CtVariable<?> resolve(@Nullable CtVariableReference<?> reference) {
        if (reference == null) {
            return null;
        }
        return declarations.computeIfAbsent(reference, this::find);
    }

    @Nullable
    private CtVariable<?> find(@NotNull CtVariableReference<?> reference) {
        try {
            if (reference instanceof CtFieldReference) {
                CtFieldReference<?> field = (CtFieldReference<?>) reference;
                CtType<?> type = types.resolve(field.getDeclaringType());
                CtField<?> declaration = type == null ? null : type.getField(field.getSimpleName());
                return declaration != null ? declaration : field.getFieldDeclaration();
            }
            return reference.getDeclaration();
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
