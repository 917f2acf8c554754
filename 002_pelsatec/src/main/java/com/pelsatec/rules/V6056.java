/*
 * Warns when a Comparable class has a public one-argument compareTo that does not override the
 * compareTo of its nearest concrete superclass that is also Comparable, meaning it overloads it
 * with another parameter type. Example: Base implements Comparable<Base> with compareTo(Base), and
 * Derived extends Base with compareTo(Derived), gives a warning naming Base. The superclass walk
 * ends silently at an abstract or unresolved class and stops after the first Comparable
 * superclass.
 */
package com.pelsatec.rules;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtModifiable;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;

public class V6056 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The implementation of 'compareTo' overloads the method from the '%s' base class. Possibly, an override was intended.")
            .build();

    private boolean isImplementsComparable(@NotNull CtTypeReference<?> type) {
        // Interfaces are compared by qualified name only, so the type arguments of Comparable play
        // no part.
        Collection<CtTypeReference<?>> interfaces = getTypes().getAllImplementedInterfaces(type);
        return interfaces.stream().anyMatch(iface -> iface.getQualifiedName().equals("java.lang.Comparable"));
    }

    public <T> void visitCtClass(CtClass<T> ctClass) {
        // When several compareTo methods qualify, only the first one found is checked.
        Optional<CtMethod<?>> cmpMethod = ctClass.getMethods().stream()
                .filter(CtModifiable::isPublic)
                .filter(method -> method.getParameters().size() == 1)
                .filter(method -> method.getSimpleName().equals("compareTo"))
                .findFirst();

        if (!cmpMethod.isPresent()) {
            return;
        }
        if (!isImplementsComparable(ctClass.getReference())) {
            return;
        }
        CtTypeReference<?> superClass = ctClass.getSuperclass();
        for (; superClass != null; superClass = superClass.getSuperclass()) {
            CtType<?> type = superClass.getDeclaration();
            if (type == null || type.isAbstract()) {
                return;
            }
            if (isImplementsComparable(superClass)) {
                // getAllMethods also returns inherited methods, so overriding a compareTo that the
                // superclass inherits still counts; the warning carries the superclass as an extra
                // source position.
                if (type.getAllMethods().stream().noneMatch(typeMethod -> cmpMethod.get().isOverriding(typeMethod))) {
                    rule.add(cmpMethod.get(), type.getSimpleName())
                            .addSourcePosition(type, getModule());
                }
                return;
            }
        }
    }
}
