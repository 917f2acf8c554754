/*
 * Compares the field order of an Externalizable class's `writeExternal` with that of its
 * `readExternal`. Each method is reduced to a list of fields: every call whose name starts with
 * "write" or "read" contributes the single class field used in the top-level statement that
 * contains it. Consecutive repeats are collapsed. The rule reports when the two lists differ in
 * length, or else at the first position where they differ, naming the field that was written
 * there.
 */
package com.pelsatec.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.factory.TypeFactory;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6083 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Serialization order of fields should be preserved during deserialization.")
            .build();
    private final Pattern ruleAdditional = new PatternBuilder()
            .setMessage("Serialization order of fields should be preserved during deserialization. Consider inspecting the field: %s.")
            .build();


    /**
     * Returns null unless exactly one method has the given name, so overloads make the class
     * unverifiable. That method must also take exactly one parameter of the exact given type.
     */
    @Nullable
    private CtMethod<?> getSpecificMethod(@NotNull Set<CtMethod<?>> methods, String invocationName, String qualifiedTypeArgument) {
        List<CtMethod<?>> filteredMethods = methods.stream()
                .filter(arg -> arg.getSimpleName().equals(invocationName))
                .collect(Collectors.toList());

        if (filteredMethods.size() != 1) {
            return null;
        }

        List<CtParameter<?>> parameters = filteredMethods.get(0).getParameters();
        if (parameters.size() != 1) {
            return null;
        }

        if (!parameters.get(0).getType().getQualifiedName().equals(qualifiedTypeArgument)) {
            return null;
        }

        return filteredMethods.get(0);
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
        CtMethod<?> methodWriteExternal = getSpecificMethod(ctClass.getMethods(), "writeExternal", "java.io.ObjectOutput");
        if (methodWriteExternal == null) {
            return;
        }

        CtMethod<?> methodReadExternal = getSpecificMethod(ctClass.getMethods(), "readExternal", "java.io.ObjectInput");
        if (methodReadExternal == null) {
            return;
        }

        // A directly declared `Externalizable` is accepted at once; otherwise the class must reach
        // it through inheritance.
        if (ctClass.getSuperInterfaces().stream().noneMatch(i -> i.getQualifiedName().equals("java.io.Externalizable"))) {
            CtTypeReference<?> serializableType = (new TypeFactory()).createReference("java.io.Externalizable");
            if (!ctClass.isSubtypeOf(serializableType)) {
                return;
            }
        }

        // These are the declarations of all fields the class can see; entries without a
        // declaration are dropped by the non-null filter inside `parseMethod`.
        List<CtField<?>> allFields = (List) ctClass.getAllFields().stream()
                .map(CtFieldReference::getFieldDeclaration)
                .collect(Collectors.toList());

        List<CtField<?>> write = parseMethod(methodWriteExternal, allFields, "write");
        // Null means some statement used several fields and the order is ambiguous; an empty list
        // means no field was found; either way nothing is compared.
        if (write == null || write.isEmpty()) {
            return;
        }

        List<CtField<?>> read = parseMethod(methodReadExternal, allFields, "read");
        if (read == null || read.isEmpty()) {
            return;
        }

        // Several write or read calls inside one statement add the same field repeatedly;
        // collapsing makes write [a, a, b] match read [a, b].
        removeSequenceItems(write);
        removeSequenceItems(read);

        if (write.size() != read.size()) {
            rule.add(methodReadExternal).addSourcePosition(methodWriteExternal, getModule());
        } else {
            // Fields are compared by identity. For write [a, b] against read [b, a], index 0
            // differs and the message names "a".
            IntStream.range(0, write.size())
                    .filter(i -> write.get(i) != read.get(i))
                    .findFirst()
                    .ifPresent(i ->
                            ruleAdditional.add(methodReadExternal, write.get(i).getSimpleName())
                                    .addSourcePosition(methodWriteExternal, getModule())
                    );
        }
    }

    /**
     * Makes a sequence of elements of the same value into a single element
     * Example: 0,0,1,0 -> 0,1,0
     */
    private void removeSequenceItems(@NotNull List<CtField<?>> list) {
        if (list.size() < 2) {
            return;
        }
        // Indexes are removed from the highest down so that earlier removals do not shift later
        // ones. For [x, x, y, y] the indexes [1, 3] are removed as 3 then 1. The unboxed `int`
        // selects `remove(int)`, which removes by position rather than by value.
        List<Integer> indexes = new ArrayList<>();
        IntStream.range(1, list.size())
                .filter(i -> list.get(i) == list.get(i - 1))
                .forEach(indexes::add);
        Collections.reverse(indexes);
        for (int i : indexes) {
            list.remove(i);
        }
    }

    @Nullable
    private List<CtField<?>> parseMethod(CtMethod<?> method, List<CtField<?>> fields, String prefix) {
        List<CtField<?>> usedFields = new ArrayList<>();
        List<CtInvocation<?>> invocationsByPrefix = (List) method.getBody().getElements(new TypeFilter<>(CtInvocation.class)).stream()
                .filter(inv -> inv.getExecutable()
                        .getSimpleName()
                        .startsWith(prefix))
                .collect(Collectors.toList());

        for (CtInvocation<?> invocation : invocationsByPrefix) {
            CtElement parent = invocation;

            // The climb stops at the element that is a direct statement of the method body.
            while (parent.getRoleInParent() != CtRole.STATEMENT || parent.getParent() != method.getBody()) {
                parent = parent.getParent();
            }

            List<CtField<?>> fieldsInStatement = (List) parent.getElements(new TypeFilter<>(CtFieldAccess.class)).stream()
                    .map(CtFieldAccess::getVariable)
                    .map(CtFieldReference::getFieldDeclaration)
                    .filter(Objects::nonNull)
                    .filter(fields::contains)
                    .distinct()
                    .collect(Collectors.toList());

            if (!fieldsInStatement.isEmpty()) {
                if (fieldsInStatement.size() > 1) {
                    return null;
                }

                usedFields.add(fieldsInStatement.get(0));
            }
        }

        return usedFields;
    }
}
