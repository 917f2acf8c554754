/*
 * Reports calls to Object's wait, notify or notifyAll that might run without holding the monitor.
 * For each such call, methodCallsOnlyFromSynchronizedContext accepts it inside a synchronized
 * block or a synchronized method, and rejects it in a public method. Otherwise it walks back
 * through every call site of the enclosing method in the class and requires each of them to pass
 * the same test. visitedInvocations is shared by that recursion and cleared at the start of each
 * visit.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtExecutableReference;

/**
 * CWE: 821
 * <p>
 * SecCode: SEC-SYNCHRONIZATION
 */

public class V6125 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The %s method is called potentially outside of synchronized context. Such call" +
                    " will lead to IllegalMonitorStateException.")
            .setCwe(821)
            .setLevel(WarningLevel.LEVEL_2)
            .setSecId("SEC-SYNCHRONIZATION")
            .build();

    private static final List<String> TARGET_METHODS = List.of("wait", "notify", "notifyAll");

    /**
     * Call sites already examined in the current recursion; meeting one again counts as
     * synchronized, which ends cycles such as two private methods calling each other.
     */
    private final List<CtInvocation<?>> visitedInvocations = new LinkedList<>();

    @Override
    public <T> void visitCtInvocation(final CtInvocation<T> inv) {
        visitedInvocations.clear();
        CtExecutableReference<?> method = inv.getExecutable();
        boolean isTarget = TARGET_METHODS.contains(method.getSimpleName())
                && method.getDeclaringType().getSimpleName().equals("Object");
        if (isTarget && !methodCallsOnlyFromSynchronizedContext(inv)) {
            rule.add(inv, method.getSimpleName());
        }
    }

    private boolean methodCallsOnlyFromSynchronizedContext(final CtInvocation<?> inv) {
        if (inv.getParent(CtSynchronized.class) != null) {
            // inside a synchronized block: synchronized (this) {...}
            return true;
        }
        CtMethod<?> methodExecutor = inv.getParent(CtMethod.class);
        if (methodExecutor == null) {
            // java inner methods does not have a root method
            return true;
        }
        if (methodExecutor.getModifiers().contains(ModifierKind.SYNCHRONIZED)) {
            return true;
        }
        // A public method can be called from code outside the class, so its callers cannot be
        // checked here.
        if (methodExecutor.getModifiers().contains(ModifierKind.PUBLIC)) {
            return false;
        }
        if (visitedInvocations.contains(inv)) {
            return true;
        }
        visitedInvocations.add(inv);

        List<CtInvocation<?>> invocations = inv.getParent(CtClass.class).getElements(CtInvocation.class::isInstance);
        // Only call sites whose enclosing class is public are kept.
        invocations = invocations.stream().filter(invoc -> invoc.getParent(CtClass.class).isPublic()).collect(Collectors.toList());
        List<CtInvocation<?>> targetInvocations = invocations.stream()
                .filter(i -> methodExecutor.equals(i.getExecutable().getExecutableDeclaration()))
                .collect(Collectors.toList());
        // allMatch is true for an empty list, so a non-public method with no kept call sites is
        // not reported; e.g. a private helper calling notify() that is only called from a
        // synchronized method passes.
        return targetInvocations.stream().allMatch(this::methodCallsOnlyFromSynchronizedContext);
    }
}
