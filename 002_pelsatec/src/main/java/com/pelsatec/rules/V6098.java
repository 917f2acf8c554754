/*
 * Flags methods that look meant to override an inherited method but do not, working on the Spoon
 * source model. For a class, its eligible methods are compared with those of its superclass chain,
 * the interfaces reached from it and the overridable methods of Object; for an interface, only
 * default methods on both sides are compared. Candidates are first bucketed by a numeric
 * characteristic, so only methods of equal name length, parameter count, parameter simple-name
 * lengths and primitive return kind meet. Pairs that truly override are dropped, and each leftover
 * pair is tested against three message patterns and reported on the child with the parent's
 * position attached.
 */
package com.pelsatec.rules;

import com.google.common.collect.Sets;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtPackage;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.factory.TypeFactory;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;

/**
 * The only state is the patterns, filters and constants below; each visit method builds its own
 * method sets and hands them to the set-based apply.
 */
public class V6098 extends PelsaTecRule {

    /**
     * Methods of Object that a subclass may override (non-final, non-static, non-private), read
     * from the type factory's Object declaration. visitCtClass adds them as extra parents, and a
     * warning against one of them is raised to LEVEL_1.
     */
    private static final Set<CtMethod<?>> objectTypeMethodsCanBeOverride = new TypeFactory().OBJECT.getTypeDeclaration()
            .getMethods().stream()
            .filter(m -> !m.isFinal() && !m.isStatic() && !m.isPrivate())
            .collect(Collectors.toSet());

    // first, second, third ... tenth
    private final List<String> parametersPositionNames = Arrays.asList("first", "second", "third", "fourth", "fifth",
            "sixth", "seventh", "eighth", "ninth", "tenth");

    /**
     * message for the case when:
     * 1. type of a parameter in the method does not match a parameter in the method called with the same name in a derived
     * class subject to:
     * a) types of parameters in both methods match,
     * except for one parameter, whose types have the same simple name but different qualified names;
     */
    private final Pattern wrongParameterType = new PatternBuilder()
            .setMessage("The '%s' method does not override the method from the %s class because the type " +
                    "of the %s parameter is inconsistent.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    /**
     * message for the case when
     * 2. the method is package-private in the parent class, which is placed in a separate package.
     * This method happens to be called with the same name as this one in a child class;
     */
    private final Pattern parentMethodIsPackagePrivate = new PatternBuilder()
            .setMessage(
                    "The '%s' method does not override the method from the %s class because the " +
                            "method is private to another package.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    /**
     * message for the case when
     * 3. compared methods have ideally matched signatures, but different names not regarding case (typos);
     */
    private final Pattern camelCaseTypo = new PatternBuilder()
            .setMessage("The '%s' method does not override the '%s' method from the"
                    + " %s class. It is possible there is a typo in a method's name.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    /**
     * Abstract, static and private methods are dropped from both sides, and names of one or two
     * characters, such as 'of' or 'id', never take part.
     */
    private final Predicate<CtMethod<?>> methodsFilter = m ->
            !m.isStatic()
                    && !m.isPrivate()
                    && !m.isAbstract()
                    && m.getSimpleName().length() > 2;

    /**
     * Recursion limit for the superclass chain and, separately, for each interface chain.
     */
    private static final int DEPTH = 3;

    /**
     * Interfaces can only override through default methods, so only default methods of the
     * interface and of its super-interfaces are compared.
     */
    public <T> void visitCtInterface(CtInterface<T> ctInterface) {
        Set<CtMethod<?>> filteredParentMethods = collectInterfaces(ctInterface, Sets.newIdentityHashSet(), DEPTH).stream()
                .flatMap(ctType -> getMethods(ctType).filter(CtMethod::isDefaultMethod))
                .collect(Collectors.toCollection(Sets::newIdentityHashSet));
        Set<CtMethod<?>> filteredChildMethods = getMethods(ctInterface).filter(CtMethod::isDefaultMethod)
                .collect(Collectors.toCollection(Sets::newIdentityHashSet));
        apply(filteredChildMethods, filteredParentMethods);
    }

    public <T> void visitCtClass(CtClass<T> ctClass) {

        Set<CtMethod<?>> filteredChildMethods = getMethods(ctClass)
                .filter(methodsFilter)
                .collect(Collectors.toCollection(Sets::newIdentityHashSet));

        // Parents are the concrete class methods and the interface default methods of every
        // collected supertype.
        Set<CtMethod<?>> filteredParentMethods = collectAllSuperTypesAndInterfaces(ctClass, Sets.newIdentityHashSet(), DEPTH)
                .stream()
                .flatMap(type -> filterParentMethods(getMethods(type)).stream())
                .collect(Collectors.toCollection(Sets::newIdentityHashSet));

        // Object's methods join the parents, so a misspelled toString or equals is caught even
        // when no collected supertype declares it.
        apply(filteredChildMethods, Sets.union(filteredParentMethods, objectTypeMethodsCanBeOverride));
    }

    @NotNull
    private Stream<CtMethod<?>> getMethods(@NotNull CtType<?> type) {
        // The instance check keeps method members and filters out fields, constructors and nested
        // types.
        return type.getTypeMembers().stream()
                .filter(CtMethod.class::isInstance)
                .map(typeMember -> (CtMethod<?>) typeMember);
    }

    @NotNull
    private Set<CtMethod<?>> filterParentMethods(@NotNull Stream<CtMethod<?>> methods) {
        // The second filter admits any class method but, from interfaces, only default methods.
        return methods
                .filter(methodsFilter)
                .filter(m -> !(m.getDeclaringType() instanceof CtInterface) || m.isDefaultMethod())
                .collect(Collectors.toCollection(Sets::newIdentityHashSet));
    }

    @NotNull
    private Set<CtType<?>> collectInterfaces(@Nullable CtType<?> ctType, @NotNull Set<CtType<?>> resultSetInitializer, int depth) {
        // Base cases return an empty set; whatever was found so far already sits in the shared
        // accumulator. Annotation types are not walked.
        if (ctType == null || depth <= 0 || ctType.getSuperInterfaces().isEmpty() || ctType.isAnnotationType()) {
            return Collections.emptySet();
        }

        for (CtTypeReference<?> superInterface : ctType.getSuperInterfaces()) {
            CtType<?> typeDeclaration = getTypeDeclaration(superInterface);
            // Super-interface references that do not resolve, or that resolve to something other
            // than an interface, are skipped.
            if (typeDeclaration instanceof CtInterface) {
                resultSetInitializer.add(typeDeclaration);
                // The accumulator is passed down, so the recursive call returns the same set; with
                // DEPTH 3 the walk reaches interfaces three levels above the start. The identity
                // set keeps a diamond-shaped hierarchy from adding one interface twice.
                resultSetInitializer.addAll(collectInterfaces(typeDeclaration, resultSetInitializer, depth - 1));
            }
        }

        return resultSetInitializer;
    }

    @NotNull
    private Set<CtType<?>> collectAllSuperTypesAndInterfaces(@Nullable CtType<?> type, @NotNull Set<CtType<?>> resultSetInitializer,
                                                             int depth) {
        // The starting type itself is never added, only its supertypes.
        if (type == null || depth <= 0) {
            return Collections.emptySet();
        }

        // Interfaces of each type on the chain get the full DEPTH, however far up the superclass
        // chain this call is.
        resultSetInitializer.addAll(collectInterfaces(type, resultSetInitializer, DEPTH));

        CtType<?> superTypeDeclaration = getTypeDeclaration(type.getSuperclass());
        if (superTypeDeclaration != null) {
            resultSetInitializer.add(superTypeDeclaration);
            // Trace with chain C extends S1 extends S2 extends S3: the call for C adds S1, the
            // call for S1 adds S2, the call for S2 at depth 1 adds S3, and the call for S3 at
            // depth 0 returns at once, so interfaces of C, S1 and S2 are collected but not those
            // of S3.
            resultSetInitializer.addAll(collectAllSuperTypesAndInterfaces(superTypeDeclaration, resultSetInitializer, depth - 1));
        }

        return resultSetInitializer;
    }

    /**
     * Hash of the name length, parameter count, parameter type name lengths and primitive return type
     */
    private int getMethodCharacteristic(@NotNull CtMethod<?> method) {
        // Values are folded in order: name length, parameter count, each parameter's simple
        // type-name length, then a return-type code. Using the name length rather than the name
        // lets names that differ only in letter case meet, and simple-name lengths let same-named
        // types from different packages meet.
        LinkedList<Integer> methodCharacteristics = new LinkedList<>();
        methodCharacteristics.add(method.getSimpleName().length());
        methodCharacteristics.add(method.getParameters().size());
        methodCharacteristics.addAll(method.getParameters()
                .stream()
                .map(parameter -> parameter.getType().getSimpleName().length())
                .collect(Collectors.toList()));

        CtTypeReference<?> returnType = method.getType();
        // For an array return type the component type is examined instead.
        if (returnType instanceof CtArrayTypeReference) {
            returnType = ((CtArrayTypeReference<?>) returnType).getArrayType();
        }
        int methodReturnTypeCharacteristic = 0;
        // Non-primitive return types keep code 0, so methods returning any reference type share a
        // bucket; covariance is checked later in apply.
        if (returnType != null && returnType.isPrimitive()) {
            switch (RulesUtils.getTypeName(returnType)) {
                case "void":
                    methodReturnTypeCharacteristic = -11;
                    break;
                case "byte":
                    methodReturnTypeCharacteristic = -13;
                    break;
                case "short":
                    methodReturnTypeCharacteristic = -17;
                    break;
                case "char":
                    methodReturnTypeCharacteristic = -19;
                    break;
                case "int":
                    methodReturnTypeCharacteristic = -23;
                    break;
                case "long":
                    methodReturnTypeCharacteristic = -29;
                    break;
                case "float":
                    methodReturnTypeCharacteristic = -31;
                    break;
                case "double":
                    methodReturnTypeCharacteristic = -37;
                    break;
            }
            // When the examined primitive's parent is an array reference, the code is scaled so a
            // primitive-array return lands apart from the plain primitive.
            if (returnType.getParent() instanceof CtArrayTypeReference) {
                methodReturnTypeCharacteristic *= 41;
            }
        }
        methodCharacteristics.add(methodReturnTypeCharacteristic);

        // Same fold as List.hashCode, with silent int wraparound. For void foo(int) the values are
        // 3, 1, 3, -11, and the result goes 1, 34, 1055, 32708, 1013937. Collisions only add
        // pairs, which the name check in apply then filters.
        int result = 1;
        for (int characteristic : methodCharacteristics)
            result = 31 * result + characteristic;
        return result;
    }

    @Nullable
    private CtPackage getPackage(@NotNull CtType<?> type) {
        // Anonymous and local types take the package of their top-level type.
        return !type.isAnonymous() && !type.isLocalType()
                ? type.getPackage()
                : type.getTopLevelType().getPackage();
    }

    /**
     * A parent in another package counts only when it is public, protected or a default interface
     * method; a package-private parent elsewhere gives false, which the second message case relies
     * on. A null package on either side also gives false.
     */
    private boolean couldBeOverridden(@NotNull CtMethod<?> child, @NotNull CtMethod<?> parent) {
        if (child.getParameters().size() != parent.getParameters().size()) {
            return false;
        }

        if (!child.isStatic() && !child.isPrivate() && !parent.isStatic() && !parent.isPrivate() && !parent.isFinal()) {
            CtPackage childPackage = getPackage(child.getDeclaringType());
            CtPackage parentPackage = getPackage(parent.getDeclaringType());
            if (childPackage != null && parentPackage != null) {
                return Objects.equals(childPackage.getQualifiedName(), parentPackage.getQualifiedName())
                        || parent.isPublic()
                        || parent.isProtected()
                        || parent.isDefaultMethod();
            }
        }
        return false;
    }

    private boolean isCovariantReturnTypes(@Nullable CtTypeReference<?> childType, @Nullable CtTypeReference<?> parentType) {
        if (childType != null && parentType != null) {
            try {
                // A null type, or any exception while resolving the types, counts as not
                // covariant.
                return childType.isSubtypeOf(parentType);
            } catch (Exception ignored) {
                return false;
            }
        } else return false;
    }

    private boolean isOverriding(@NotNull CtMethod<?> childMethod, @NotNull CtMethod<?> parentMethod) {
        try {
            // All three checks must pass: visibility and package rules, covariant return, and
            // Spoon's own isOverriding. Any exception gives false, so an unresolved pair is
            // treated as not overriding.
            return couldBeOverridden(childMethod, parentMethod)
                    && isCovariantReturnTypes(childMethod.getType(), parentMethod.getType())
                    && childMethod.isOverriding(parentMethod);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Decides which of the three warnings, if any, a non-overriding child/parent pair earns; at
     * most one is reported per pair.
     */
    private void apply(@NotNull CtMethod<?> childMethod, @NotNull CtMethod<?> parentMethod) {
        // JUnit-annotated methods are skipped
        if (hasJunitAnnotation(childMethod) || hasJunitAnnotation(parentMethod)) {
            return;
        }

        MethodNameEquality methodNameEquality = getMethodNameEquality(childMethod.getSimpleName(), parentMethod.getSimpleName());

        // RuleException means the names differ by more than letter case, so the pair is not
        // related.
        if (methodNameEquality == MethodNameEquality.RuleException) {
            return;
        }

        // A pair whose return types are not covariant is never reported.
        if (!isCovariantReturnTypes(childMethod.getType(), parentMethod.getType())) {
            return;
        }

        List<CtParameter<?>> childMethodParameters = childMethod.getParameters();
        List<CtParameter<?>> parentMethodParameters = parentMethod.getParameters();

        // -1 when no parameter type differs, when two or more differ, or when the counts differ.
        int indexOnlyOneNotSameTypeArgument = getIndexOnlyOneNotSameTypeArgument(childMethodParameters, parentMethodParameters);
        boolean hasOnlyOneNotSameTypeArgument = indexOnlyOneNotSameTypeArgument >= 0;

        CtParameter<?> childParameter = null;
        CtParameter<?> parentParameter = null;
        if (hasOnlyOneNotSameTypeArgument) {
            childParameter = childMethodParameters.get(indexOnlyOneNotSameTypeArgument);
            parentParameter = parentMethodParameters.get(indexOnlyOneNotSameTypeArgument);
        }

        boolean couldBeOverridden = couldBeOverridden(childMethod, parentMethod);

        // A parent with a valid source position is called 'base'; otherwise, as for a method of
        // Object read from the library, its declaring type's simple name is quoted.
        String baseClassName = parentMethod.getPosition().isValidPosition()
                ? "base"
                : "'" + parentMethod.getDeclaringType().getSimpleName() + "'";

        Pattern pattern;
        List<String> messageObjects = new ArrayList<>();
        messageObjects.add(childMethod.getSimpleName());

        // first case
        if (methodNameEquality == MethodNameEquality.NamesEquals
                && hasOnlyOneNotSameTypeArgument
                && couldBeOverridden
                && equalsSimpleAndNotEqualsQualifiedTypesNames(childParameter, parentParameter)) {
            // Example: child void f(a.Foo) against a public parent void f(b.Foo) differs only at
            // index 0 and gets 'first'.
            pattern = wrongParameterType;
            messageObjects.add(baseClassName);
            if (indexOnlyOneNotSameTypeArgument < parametersPositionNames.size()) {
                messageObjects.add(parametersPositionNames.get(indexOnlyOneNotSameTypeArgument));
            } else {
                // Positions past the tenth fall back to a number, e.g. index 10 gives '11-th'.
                messageObjects.add((indexOnlyOneNotSameTypeArgument + 1) + "-th");
            }
        }
        // second case
        else if (methodNameEquality == MethodNameEquality.NamesEquals
                && !hasOnlyOneNotSameTypeArgument
                && !couldBeOverridden) {
            // Same name, parameter types identical or differing in more than one place, and
            // overriding ruled out by couldBeOverridden, for example a package-private parent in
            // another package.
            pattern = parentMethodIsPackagePrivate;
            messageObjects.add(baseClassName);
        }
        // third case
        else if (methodNameEquality == MethodNameEquality.CamelCaseTypo
                && !hasOnlyOneNotSameTypeArgument
                && couldBeOverridden) {
            // Names equal only after lowercasing, e.g. child tostring against Object's toString;
            // the parent name goes before the class name to fill the pattern's placeholders in
            // order.
            pattern = camelCaseTypo;
            messageObjects.add(parentMethod.getSimpleName());
            messageObjects.add(baseClassName);
        } else {
            return;
        }

        // Reported on the child method, with the parent's position attached as a second location.
        WarningAdapter warningAdapter = pattern.add(childMethod, messageObjects.toArray()).addSourcePosition(parentMethod, getModule());
        if (objectTypeMethodsCanBeOverride.contains(parentMethod)) {
            warningAdapter.setLevel(WarningLevel.LEVEL_1);
        }
    }

    /**
     * Compares methods pairwise only inside buckets of equal characteristic, which keeps the
     * pairing far below all child-by-parent combinations.
     */
    private void apply(@NotNull Set<CtMethod<?>> childMethods, @NotNull Set<CtMethod<?>> parentMethods) {
        if (childMethods.isEmpty() || parentMethods.isEmpty()) {
            return;
        }

        Map<Integer, Set<CtMethod<?>>> childMethodsCharacteristics = childMethods.stream()
                .collect(Collectors.groupingBy(this::getMethodCharacteristic,
                        Collectors.mapping(m -> m, Collectors.toCollection(Sets::newIdentityHashSet))));
        Map<Integer, Set<CtMethod<?>>> parentMethodsCharacteristics = parentMethods.stream()
                .collect(Collectors.groupingBy(this::getMethodCharacteristic,
                        Collectors.mapping(m -> m, Collectors.toCollection(Sets::newIdentityHashSet))));

        Set<CtMethod<?>> childNonOverridingMethods = Sets.newIdentityHashSet();
        Map<Integer, Set<CtMethod<?>>> parentNonOverriddenMethods = new HashMap<>();

        // Keys present on only one side are skipped below.
        Set<Integer> methodCharacteristics = new HashSet<>(childMethodsCharacteristics.keySet());
        methodCharacteristics.addAll(parentMethodsCharacteristics.keySet());
        for (Integer methodCharacteristic : methodCharacteristics) {
            Set<CtMethod<?>> childMethodsGroup = childMethodsCharacteristics.get(methodCharacteristic);
            Set<CtMethod<?>> parentMethodsGroup = parentMethodsCharacteristics.get(methodCharacteristic);

            if (childMethodsGroup == null || parentMethodsGroup == null) {
                continue;
            }

            // Working copies are trimmed so the original groups can be iterated while matches are
            // removed.
            Set<CtMethod<?>> childMethodsGroupTemp = Sets.newIdentityHashSet();
            childMethodsGroupTemp.addAll(childMethodsGroup);
            Set<CtMethod<?>> parentMethodsGroupTemp = Sets.newIdentityHashSet();
            parentMethodsGroupTemp.addAll(parentMethodsGroup);

            for (CtMethod<?> childMethod : childMethodsGroup) {
                for (CtMethod<?> parentMethod : parentMethodsGroup) {
                    // Every pair in the bucket is tried, so one child can remove several parents,
                    // and a child overriding any parent leaves the child set.
                    if (isOverriding(childMethod, parentMethod)) {
                        childMethodsGroupTemp.remove(childMethod);
                        parentMethodsGroupTemp.remove(parentMethod);
                    }
                }
            }
            // exclude methods marked with @Override
            childMethodsGroupTemp.removeIf(method -> method.hasAnnotation(Override.class));
            childNonOverridingMethods.addAll(childMethodsGroupTemp);
            //group of parent methods that are not overridden
            parentNonOverriddenMethods.computeIfPresent(methodCharacteristic, (key, value) -> Sets.union(value, parentMethodsGroupTemp));
            parentNonOverriddenMethods.putIfAbsent(methodCharacteristic, parentMethodsGroupTemp);
        }

        for (CtMethod<?> childMethod : childNonOverridingMethods) {
            // Each leftover child is paired with every leftover parent from its own bucket; apply
            // then decides whether a pair is reported.
            Set<CtMethod<?>> parentNonOverriddenMethodsGroup = parentNonOverriddenMethods.get(getMethodCharacteristic(childMethod));
            if (parentNonOverriddenMethodsGroup == null) {
                continue;
            }
            for (CtMethod<?> parentMethod : parentNonOverriddenMethodsGroup) {
                apply(childMethod, parentMethod);
            }
        }
    }

    /**
     * Result of comparing child and parent names: exact match, match only ignoring case, or
     * anything else, which ends the check.
     */
    private enum MethodNameEquality {
        NamesEquals,
        CamelCaseTypo,
        RuleException
    }

    @NotNull
    private MethodNameEquality getMethodNameEquality(@NotNull String childMethodName, @NotNull String parentMethodName) {
        if (Objects.equals(childMethodName, parentMethodName)) {
            return MethodNameEquality.NamesEquals;
        } else if (Objects.equals(childMethodName.toLowerCase(), parentMethodName.toLowerCase())) {
            return MethodNameEquality.CamelCaseTypo;
        }
        return MethodNameEquality.RuleException;
    }

    private int getIndexOnlyOneNotSameTypeArgument(@NotNull List<CtParameter<?>> childParameters,
                                                   @NotNull List<CtParameter<?>> parentParameters) {
        // Example: (a.Foo, int) against (b.Foo, int) gives 0; (int, int) against (int, int) gives
        // -1, as does (a.Foo, a.Bar) against (b.Foo, b.Bar).
        if (childParameters.size() != parentParameters.size()) {
            return -1;
        }

        int notSameParameterTypeIndex = -1;
        for (int i = 0; i < childParameters.size(); i++) {
            if (!Objects.equals(childParameters.get(i).getType(), parentParameters.get(i).getType())) {
                // A second mismatch ends the search with -1.
                if (notSameParameterTypeIndex != -1) {
                    return -1;
                }
                notSameParameterTypeIndex = i;
            }
        }
        return notSameParameterTypeIndex;
    }

    private boolean equalsSimpleAndNotEqualsQualifiedTypesNames(@Nullable CtParameter<?> childParameter, @Nullable CtParameter<?> parentParameter) {
        // True only for the same simple name with different qualified names, e.g. a.Foo against
        // b.Foo; a missing parameter or type gives false.
        if (childParameter == null || parentParameter == null) {
            return false;
        } else {
            CtTypeReference<?> childType = childParameter.getType();
            CtTypeReference<?> parentType = parentParameter.getType();
            if (childType == null || parentType == null) {
                return false;
            } else {
                return Objects.equals(childType.getSimpleName(), parentType.getSimpleName())
                        && !Objects.equals(childType.getQualifiedName(), parentType.getQualifiedName());
            }
        }
    }

    private boolean hasJunitAnnotation(@NotNull CtMethod<?> method) {
        // Any annotation whose type's qualified name starts with org.junit counts, covering every
        // package under that prefix.
        return method.getAnnotations().stream()
                .anyMatch(annotation -> annotation.getAnnotationType().getQualifiedName().startsWith("org.junit"));
    }

    @Nullable
    private CtType<?> getTypeDeclaration(@Nullable CtTypeReference<?> ref) {
        if (ref == null) {
            return null;
        }
        // The declaration from the analysed model is preferred; getTypeDeclaration is the fallback
        // when that is null.
        CtType<?> declaration = ref.getDeclaration();
        if (declaration != null) {
            return declaration;
        }
        return ref.getTypeDeclaration();
    }
}
