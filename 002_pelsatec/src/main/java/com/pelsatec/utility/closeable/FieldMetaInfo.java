/*
 * Holds the analysis state for one candidate closeable field. This state is the field itself,
 * whether it is initialized outside methods, the not-used and exception flags that
 * CloseableFieldsAnalyzer reads, and the set of methods found to close it.
 */
package com.pelsatec.utility.closeable;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtField;

public class FieldMetaInfo {

    @NotNull
    protected final CtField<?> field;
    /**
     * Fixed in the constructor; scan drops every field where this is true.
     */
    protected boolean withoutInitializingFlag;
    protected boolean notUsedFlag;
    /**
     * Stays false unless set from outside this class; when true, scanExecutables drops the field.
     */
    protected boolean exceptionFlag;
    /**
     * Methods that close the field; duplicates collapse by MethodMetaInfo's equals and hashCode,
     * and scanInvocationChain adds callers to it.
     */
    private final Set<MethodMetaInfo> methodsWithCloseInsideField = new HashSet<>();
    // Local aliases whose usages were already scanned, by identity: aliases assigned to each other
    // in a cycle are followed once.
    protected final Set<CtLocalVariable<?>> followedAliases = Collections.newSetFromMap(new IdentityHashMap<>());

    public FieldMetaInfo(@NotNull CtField<?> field, @NotNull CtClass<?> fieldOwner) {
        this.field = field;
        withoutInitializingFlag = !ResourceFieldRulePredicate.isInitializingOutMethod(field, fieldOwner);
        //a field not initialized outside of methods starts as not used
        notUsedFlag = withoutInitializingFlag;
    }

    public boolean isNotUsed() {
        return notUsedFlag;
    }

    public boolean isException() {
        return exceptionFlag;
    }

    public @NotNull CtField<?> getField() {
        return field;
    }

    public boolean isInitialized() {
        return !withoutInitializingFlag;
    }

    public void addMethod(@NotNull MethodMetaInfo method) {
        methodsWithCloseInsideField.add(method);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<MethodMetaInfo> getMethodsWithFieldClosingInside() {
        return methodsWithCloseInsideField;
    }

    /**
     * True once at least one closing method has been recorded.
     */
    public boolean isClosed() {
        return !methodsWithCloseInsideField.isEmpty();
    }
}
