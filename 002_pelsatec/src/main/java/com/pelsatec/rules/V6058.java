/*
 * Reports equals, deepEquals, assertEquals and assertArrayEquals calls whose two compared operands
 * have types judged unrelated. visitCtInvocation drives the path: getCmpArgs picks the operands,
 * getTypes filters and boxes their types, and isWrongArguments compares them. The comparison
 * recurses into type arguments and uses isException and the TypesCache supertype lookups. A
 * constant of the enclosing type is then excused by isSpecialException, and test sources get a
 * lower warning level.
 */
package com.pelsatec.rules;

import com.pelsatec.dataflow.TypesCache;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6058 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Comparing objects of incompatible types.")
            .setExtendedMessage("The '%s' function compares objects of incompatible types: %s, %s.")
            .setCwe(1024)
            .build();

    /**
     * Adds the two compared expressions to out and returns true only if exactly two were added, so
     * the caller passes an empty list; other method names or argument counts add nothing.
     */
    private boolean getCmpArgs(CtInvocation<?> inv, @NotNull List<CtExpression<?>> out) {
        String simpleNameInv = getMethodAnnotation(inv).getName();

        if(simpleNameInv.equals("equals") || simpleNameInv.equals("deepEquals")
        || simpleNameInv.equals("assertEquals") || simpleNameInv.equals("assertArrayEquals")) {

            // One argument means a receiver call such as a.equals(b), and two mean a static form
            // such as Objects.equals(a, b); with three, the first argument is skipped.
            if(inv.getArguments().size() == 1) {
                out.add(inv.getTarget());
                out.add(inv.getArguments().get(0));
            } else if(inv.getArguments().size() == 2) {
                out.add(inv.getArguments().get(0));
                out.add(inv.getArguments().get(1));
            } else if(inv.getArguments().size() == 3) {
                out.add(inv.getArguments().get(1));
                out.add(inv.getArguments().get(2));
            }
        }

        return out.size() == 2;
    }

    /**
     * True when type1 is raw and is a Collection or Map subtype. Also true when type2's qualified
     * name is type1 or one of the classes TypesCache lists for type1, or, for an interface type2,
     * one of its interfaces; a parameterized type1 always gives false.
     */
    private static boolean isException(CtTypeReference<?> type1, CtTypeReference<?> type2, TypesCache types) {
        if(type1.getActualTypeArguments().isEmpty()) {
            if(type1.isSubtypeOf(type1.getFactory().Type().COLLECTION) || type1.isSubtypeOf(type1.getFactory().Type().MAP)) {
                return true;
            }
            if(type2.isClass()) {
                Collection<CtTypeReference<?>> classes = new ArrayList<>(types.getAllExtendedClasses(type1));
                classes.add(type1);

                return classes.stream().anyMatch(arg -> arg.getQualifiedName().equals(type2.getQualifiedName()));
            } else if(type2.isInterface()) {
                Collection<CtTypeReference<?>> interfaces = new ArrayList<>(types.getAllImplementedInterfaces(type1));
                interfaces.add(type1);

                return interfaces.stream().anyMatch(arg -> arg.getQualifiedName().equals(type2.getQualifiedName()));
            }
        }
        return false;
    }

    /**
     * Judges two types incompatible in three cases: neither has type arguments, both have them, or
     * only one does. Passing true for isInvCollection stops unrelated raw types from being
     * reported at once and sends them on to the type-argument comparison.
     */
    static boolean isWrongArguments(CtTypeReference<?> type1, CtTypeReference<?> type2, boolean isInvCollection, TypesCache types) {
        if(type1.getActualTypeArguments().isEmpty() && type2.getActualTypeArguments().isEmpty()) {
            // Two plain classes: String vs Integer is reported, while Object vs String is not.
            if(type1.isClass() && type2.isClass()) {
                return !type2.isSubtypeOf(type1) && !type1.isSubtypeOf(type2);
            }
            if(type1.isInterface() && type2.isInterface()) {
                Collection<CtTypeReference<?>> interfaces1 = new ArrayList<>(types.getAllImplementedInterfaces(type1));
                interfaces1.add(type1);

                Collection<CtTypeReference<?>> interfaces2 = new ArrayList<>(types.getAllImplementedInterfaces(type2));
                interfaces2.add(type2);

                // removeAll returns true once any element is removed, so the pair is reported only
                // when the two interface sets, each holding the type itself, share nothing; both
                // lists are fresh copies.
                return !interfaces1.removeAll(interfaces2);
            }
            return false;
        } else if(!type1.getActualTypeArguments().isEmpty() && !type2.getActualTypeArguments().isEmpty()) {
            // Different arity, e.g. List<String> vs Map<String, Integer>, is reported unless both
            // are Collection subtypes or both are Map subtypes.
            if(type1.getActualTypeArguments().size() != type2.getActualTypeArguments().size()) {
                return (!type1.isSubtypeOf(type1.getFactory().Type().COLLECTION) || !type2.isSubtypeOf(type2.getFactory().Type().COLLECTION)) &&
                        (!type1.isSubtypeOf(type1.getFactory().Type().MAP) || !type2.isSubtypeOf(type2.getFactory().Type().MAP));
            }

            CtTypeReference<?> subType1 = type1.getFactory().Type().createReference(type1.getQualifiedName());
            CtTypeReference<?> subType2 = type2.getFactory().Type().createReference(type2.getQualifiedName());
            boolean isType1SubType2 = type1.isSubtypeOf(subType2);
            boolean isType2SubType1 = type2.isSubtypeOf(subType1);

            if(!isInvCollection && !isType1SubType2 && !isType2SubType1) return true;

            // Related types with different raw types, where either lies outside java.util, are
            // accepted without checking type arguments; a null package counts as java.util here.
            if(isType1SubType2 || isType2SubType1) {
                if(!subType1.equals(subType2) && !((type1.getPackage() == null || type1.getPackage().getQualifiedName().equals("java.util"))
                        && (type2.getPackage() == null || type2.getPackage().getQualifiedName().equals("java.util")))) {
                    return false;
                }
            }

            // Example: List<String> vs ArrayList<Integer> are related and both in java.util, so
            // String is compared with Integer, two unrelated classes, and the pair is reported.
            List<CtTypeReference<?>> actualArgsType1 = type1.getActualTypeArguments();
            List<CtTypeReference<?>> actualArgsType2 = type2.getActualTypeArguments();

            if(actualArgsType1.size() == actualArgsType2.size()) {
                return IntStream.range(0, actualArgsType1.size()).anyMatch(i -> isWrongArguments(actualArgsType1.get(i), actualArgsType2.get(i), isInvCollection, types));
            }
            return false;
        } else {
            if(isException(type1, type2, types) || isException(type2, type1, types)) {
                return false;
            }

            return !type2.isSubtypeOf(type1) && !type1.isSubtypeOf(type2);
        }
    }

    /**
     * Returns null, so the call is skipped, in these cases: a literal on the left, a null literal
     * on the right, or a missing type. Also for a type that is neither class nor interface, a type
     * parameter anywhere inside a type, void, or java.lang.Class. Otherwise it returns both types
     * boxed, so int becomes Integer.
     */
    @Nullable
    static List<CtTypeReference<?>> getTypes(List<CtExpression<?>> args) {
        if(args.get(0) instanceof CtLiteral || RulesUtils.isNullLiteral(args.get(1))) return null;

        CtTypeReference<?> type1 = args.get(0).getType();
        CtTypeReference<?> type2 = args.get(1).getType();

        if(type1 == null || type2 == null || (!type1.isClass() && !type1.isInterface()) || (!type2.isClass() && !type2.isInterface())
        || !type1.getElements(new TypeFilter<>(CtTypeParameterReference.class)).isEmpty() || !type2.getElements(new TypeFilter<>(CtTypeParameterReference.class)).isEmpty()) {
            return null;
        }

        type1 = type1.box();
        type2 = type2.box();

        if(type1.equals(type1.getFactory().Type().VOID) || type2.equals(type2.getFactory().Type().VOID)) return null;

        if(RulesUtils.getTypeName(type1).equals("java.lang.Class") || RulesUtils.getTypeName(type2).equals("java.lang.Class")) return null;

        return Arrays.asList(type1, type2);
    }

    /**
     * Matches a static field read through a type name whose field declaration is not in the model,
     * when the enclosing class or interface has the same qualified name as the argument's type.
     */
    private boolean isSpecialException(CtExpression<?> argument, CtTypeReference<?> argumentType) {
        return argument instanceof CtFieldRead &&
                ((CtFieldRead<?>) argument).getTarget() instanceof CtTypeAccess &&
                ((CtFieldRead<?>) argument).getVariable().getFieldDeclaration() == null &&
                ((CtType<?>)argument.getParent(parent -> parent instanceof CtClass || parent instanceof CtInterface)).getQualifiedName().equals(argumentType.getQualifiedName());
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        List<CtExpression<?>> args = new ArrayList<>();

        if(!getCmpArgs(invocation, args)) {
            return;
        }

        List<CtTypeReference<?>> types = getTypes(args);

        if(types == null) return;

        CtTypeReference<?> firstArgumentType = types.get(0);
        CtTypeReference<?> secondArgumentType = types.get(1);

        if(!RulesUtils.equals(firstArgumentType, secondArgumentType) && isWrongArguments(firstArgumentType, secondArgumentType, false, getTypes())) {
            CtExpression<?> firstArgument = args.get(0);
            CtExpression<?> secondArgument = args.get(1);

            if(isSpecialException(secondArgument, secondArgumentType) || isSpecialException(firstArgument, firstArgumentType)) {
                return;
            }

            StringBuilder name1 = new StringBuilder();
            RulesUtils.getSimpleNameType(firstArgumentType, name1);

            StringBuilder name2 = new StringBuilder();
            RulesUtils.getSimpleNameType(secondArgumentType, name2);

            // Test sources get LEVEL_3, other sources LEVEL_1; the message receives the method's
            // simple name and both simple type names.
            rule.add(invocation, invocation.getExecutable().getSimpleName(), name1, name2)
                    .setLevel(isInsideTestSources(invocation) ? WarningLevel.LEVEL_3 : WarningLevel.LEVEL_1);
        }
    }
}
