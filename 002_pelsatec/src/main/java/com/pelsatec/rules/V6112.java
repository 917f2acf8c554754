/*
 * Flags `getClass` calls whose result is always a Class object describing `Class` itself, and
 * reports them in two forms. Invocations are examined only from the outermost `getClass` of a
 * chain. The walk goes left through the invocation targets, and a second no-argument `getClass`
 * found there triggers the chain warning. The exception is when the walk ends on a value whose
 * static type is `java.lang.Class`. Field reads named `class` whose enclosing invocation is such a
 * `getClass` call trigger the literal warning, unless they are read from the type `Class` itself.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.reference.CtExecutableReference;

/**
 * Using the 'getClass' method on its own return value will always return the instance of the 'Class<Class>' type.
 */
public class V6112 extends PelsaTecRule {
    /**
     * Reported at the outermost `getClass` invocation of a chain such as
     * `a.getClass().getClass()`.
     */
    private final Pattern multipleUsingMethod = new PatternBuilder()
            .setMessage("Repeatedly calling the 'getClass' method on its own return value will always return "
                    + "the instance of the 'Class<Class>' type.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();
    /**
     * Reported at the `class` field read itself, e.g. the `Foo.class` in `Foo.class.getClass()`.
     */
    private final Pattern unitedUsingFieldAndMethod = new PatternBuilder()
            .setMessage("Calling the 'getClass' method on the value of the '.class' literal will always "
                    + "return the instance of the 'Class<Class>' type.")
            .setLevel(WarningLevel.LEVEL_2)
            .build();

    private static final String SEARCHING_METHOD_NAME = "getClass";
    private static final String SEARCHING_FIELD_NAME = "class";
    /**
     * Resolves to "java.lang.Class", which is compared against the qualified names of target
     * types.
     */
    private static final String EXCEPTION_TYPE_NAME = Class.class.getName();

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> void visitCtInvocation(@NotNull CtInvocation<T> inv) {
        if (isGetClassMethodCallChain(inv)) {
            multipleUsingMethod.add(inv);
        }
    }

    private boolean isGetClassMethodCallChain(@NotNull CtInvocation<?> inv) {
        // quick check for false
        if (!isGetClassMethodInvocation(inv) || isNotEndOfGetClassMethodCallChain(inv)) {
            return false;
        }

        // Holds the leftmost `getClass` met so far; it stays null when the outer call's target is
        // not a `getClass` invocation.
        CtInvocation<?> lastLeftGetClassMethodInvocation = null;
        // Trace of `foo().getClass().getClass()`: the first step records the inner `getClass`, the
        // second reaches `foo()`, which is not `getClass`, so two calls are counted and true is
        // returned before the exception check below.
        while (inv.getTarget() instanceof CtInvocation) {
            inv = (CtInvocation<?>) inv.getTarget();
            boolean invocationIsGetClassMethod = isGetClassMethodInvocation(inv);

            // treat first left method separately
            if (invocationIsGetClassMethod) {
                lastLeftGetClassMethodInvocation = inv;
            } else if (lastLeftGetClassMethodInvocation != null) {
                // at least two `getClass` invocations in the chain
                return true;
            } else {
                // short-circuiting `getClass` method absence
                break;
            }
        }

        // exception of `.class.getClass()` call
        if (isGetClassMethodCallWithClassObject(lastLeftGetClassMethodInvocation)) {
            // E.g. `Foo.class.getClass().getClass()`: the inner call's target has type `Class`, so
            // the chain warning is dropped here, while `visitCtFieldRead` still reports the
            // `Foo.class` read.
            return false;
        }

        // Reached when the walk stopped at a non-invocation target: a lone `a.getClass()` leaves
        // the variable null and gives false, while `a.getClass().getClass()` gives true.
        return lastLeftGetClassMethodInvocation != null;
    }

    /**
     * Null-tolerant: a null argument, a missing target or a target without a type all give false.
     */
    private boolean isGetClassMethodCallWithClassObject(CtInvocation<?> lastLeftGetClassMethodInvocation) {
        return Optional.ofNullable(lastLeftGetClassMethodInvocation)
                .map(CtTargetedExpression::getTarget)
                .map(CtTypedElement::getType)
                .filter(x -> EXCEPTION_TYPE_NAME.equals(x.getQualifiedName()))
                .isPresent();
    }

    /**
     * True only when the parent is itself a no-argument `getClass` invocation, i.e. this call sits
     * inside a longer chain.
     */
    private boolean isNotEndOfGetClassMethodCallChain(@NotNull CtInvocation<?> inv) {
        return Optional.of(inv)
                .filter(x -> x.getParent() instanceof CtInvocation)
                .map(x -> (CtInvocation<?>) x.getParent())
                .filter(this::isGetClassMethodInvocation)
                .isPresent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> void visitCtFieldRead(@NotNull CtFieldRead<T> fieldRead) {
        if (isFieldWithSpecialNameFromClassTypeAndGetClassMethodCall(fieldRead)) {
            unitedUsingFieldAndMethod.add(fieldRead);
        }
    }

    /**
     * For example `Foo.class.getClass()` matches, while `Class.class.getClass()` is excluded by
     * the first check.
     */
    private boolean isFieldWithSpecialNameFromClassTypeAndGetClassMethodCall(@NotNull CtFieldRead<?> fieldRead) {
        // Excludes any field read on the type access `java.lang.Class`, such as `Class.class`.
        if (isFieldWithSpecialNameFromClassType(fieldRead)) {
            return false;
        }

        return Optional.of(fieldRead)
                .filter(x -> x.getVariable().getSimpleName().equals(SEARCHING_FIELD_NAME))
                .filter(x -> x.getParent() instanceof CtInvocation)
                .map(x -> (CtInvocation<?>) x.getParent())
                .filter(this::isGetClassMethodInvocation)
                .isPresent();
    }

    /**
     * Matches by simple name and an empty argument list only, so any no-argument method named
     * `getClass`, on any type, qualifies.
     */
    private boolean isGetClassMethodInvocation(@NotNull CtInvocation<?> invocation) {
        CtExecutableReference<?> executableReference = invocation.getExecutable();
        return invocation.getArguments().isEmpty()
                && executableReference != null
                && SEARCHING_METHOD_NAME.equals(executableReference.getSimpleName());
    }

    /**
     * Checks only the target's accessed type; the field name is tested separately by the caller.
     */
    private boolean isFieldWithSpecialNameFromClassType(@NotNull CtFieldRead<?> fieldRead) {
        return Optional.of(fieldRead)
                .filter(x -> x.getTarget() instanceof CtTypeAccess)
                .map(x -> (CtTypeAccess<?>) x.getTarget())
                .map(CtTypeAccess::getAccessedType)
                .filter(x -> EXCEPTION_TYPE_NAME.equals(x.getQualifiedName()))
                .isPresent();
    }
}
