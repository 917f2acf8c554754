/*
 * Checks each non-anonymous class for serialization-related no-arg constructor requirements. If
 * the class has no public no-arg constructor and it, or one of its superclasses, declares
 * Externalizable, it is reported and nothing more is checked. Otherwise, for a class with an
 * explicit superclass, the superclass chain is walked to the first class that declares
 * Serializable directly. Its ancestors are then searched for one without a non-private no-arg
 * constructor, which is reported unless it is Serializable itself. Severity depends on inheritance
 * distance: depth 1 gives LEVEL_1, 2 or 3 give LEVEL_2, and deeper gives LEVEL_3.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtType;
import spoon.reflect.factory.TypeFactory;
import spoon.reflect.reference.CtTypeReference;

public class V6087 extends PelsaTecRule
{
    private final Pattern ruleExternalizable = new PatternBuilder()
            .setMessage("InvalidClassException may occur during deserialization. Externalizable class '%s' is missing a public no-arg constructor.")
            .build();

    private final Pattern ruleSerializable = new PatternBuilder()
            .setMessage("InvalidClassException may occur during deserialization. Non-serializable ancestor '%s' is missing an accessible no-arg constructor.")
            .build();

    /**
     * These references are used only for isSubtypeOf tests on the visited class and its ancestors.
     */
    private static final CtTypeReference<?> EXTERNALIZABLE_REFERENCE = new TypeFactory().createReference("java.io.Externalizable");
    private static final CtTypeReference<?> SERIALIZABLE_REFERENCE = new TypeFactory().createReference("java.io.Serializable");

    /**
     * The visited class is depth 1.
     */
    private static final int VIEWING_DEPTH = 5; // how many levels of inheritance to check

    @Nullable
    private WarningLevel applyRuleForExternalizable(@NotNull CtClass<?> ctClass, int depth)
    {
        // Only directly declared interfaces are matched, so the level reflects where
        // Externalizable is declared. If a grandparent declares it, depth 3 gives LEVEL_2.
        if (ctClass.getSuperInterfaces().stream().anyMatch(i -> i.getQualifiedName().equals("java.io.Externalizable")))
            return getLevelForDepth(depth);

        // The interface test runs before this cutoff, so classes at depths 1 through 6 are
        // examined.
        if (depth > VIEWING_DEPTH)
            return null;

        // A superclass without a class declaration in the model ends the search with null.
        CtType<?> type = ctClass.getSuperclass() != null ? ctClass.getSuperclass().getTypeDeclaration() : null;
        if (!(type instanceof CtClass))
            return null;

        return applyRuleForExternalizable((CtClass<?>)type, depth + 1);
    }

    @Nullable
    private Pair<CtType<?>, WarningLevel> applyRuleForSerializable(@NotNull CtClass<?> clazz, int depth)
    {
        // Reaching a class without a superclass ends the walk with nothing found.
        if (clazz.getSuperclass() == null)
            return null;
        // The walk descends until a class declares Serializable directly, with the same depth
        // cutoff as the Externalizable walk.
        if (clazz.getSuperInterfaces().stream().noneMatch(i -> i.getQualifiedName().equals("java.io.Serializable")))
        {
            if (depth > VIEWING_DEPTH)
                return null;

            CtType<?> type = clazz.getSuperclass().getTypeDeclaration();
            if (!(type instanceof CtClass))
                return null;

            return applyRuleForSerializable((CtClass<?>)type, depth + 1);
        }
        // Only ancestors whose declarations are classes in the model take part.
        Collection<CtTypeReference<?>> allSuperClasses = getTypes().getAllExtendedClasses(clazz.getReference());
        List<CtClass<?>> superClasses = allSuperClasses.stream()
                .filter(reference -> reference.getTypeDeclaration() instanceof CtClass)
                .map(reference -> (CtClass<?>)reference.getTypeDeclaration())
                .collect(Collectors.toList());

        for (CtClass<?> ctClass : superClasses)
        {
            // Any non-private no-arg constructor is enough for an ancestor to be skipped.
            if (ctClass.getConstructors().stream()
                    .filter(ctr -> ctr.getParameters().isEmpty())
                    .anyMatch(ctr -> !ctr.isPrivate()))
                continue; // accessible no-arg constructor
            // The first ancestor without such a constructor decides the result. The level comes
            // from the depth at which Serializable was declared, not from the ancestor's own
            // position.
            if (ctClass.isSubtypeOf(SERIALIZABLE_REFERENCE))
                return null; // there is a serializable super class. Not desired
            else
                return Pair.of(ctClass, getLevelForDepth(depth));
        }

        return null;
    }

    private WarningLevel getLevelForDepth(int depth)
    {
        switch (depth)
        {
            case 1: return WarningLevel.LEVEL_1;
            case 2: // pass
            case 3: return WarningLevel.LEVEL_2;
            default: return WarningLevel.LEVEL_3;
        }
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass)
    {
        if (ctClass.isAnonymous())
            return;

        // check Externalizable
        if (ctClass.getConstructors()
                .stream()
                .noneMatch(arg -> arg.isPublic() &&
                        arg.getParameters().isEmpty()))
        {
            // Depth 1 stands for the visited class itself.
            WarningLevel level = applyRuleForExternalizable(ctClass, 1);
            if (level != null)
            {
                ruleExternalizable
                        .add(ctClass, ctClass.getSimpleName())
                        .setLevel(level);
                // An Externalizable warning stops the Serializable check for the same class.
                return;
            }
        }

        if (ctClass.getSuperclass() == null) // class has no explicit superclass
            return;

        // check Serializable
        Pair<CtType<?>, WarningLevel> nonSerializableSuperClass = applyRuleForSerializable(ctClass, 1);
        if (nonSerializableSuperClass != null)
        {
            // Any Externalizable class, even one declared on an ancestor, is exempt from the
            // Serializable check.
            if (ctClass.isSubtypeOf(EXTERNALIZABLE_REFERENCE))
                return; // class is Externalizable instead of just Serializable

            WarningAdapter warning = ruleSerializable
                    .add(ctClass, nonSerializableSuperClass.getLeft().getSimpleName())
                    .setLevel(nonSerializableSuperClass.getRight());
            // The second position is added only when the ancestor's source position is valid.
            if (nonSerializableSuperClass.getLeft().getPosition().isValidPosition())
                warning.addSourcePosition(nonSerializableSuperClass.getLeft(), getModule());

        }
    }
}
