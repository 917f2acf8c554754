/*
 * Reports writeObject calls that have one argument on an ObjectOutputStream or ObjectOutput
 * target. The argument's static type must be a concrete class that does not implement
 * Serializable.
 */
package com.pelsatec.rules;

import java.util.Collection;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.reference.CtTypeReference;

/**
 * Serialization methods should not be called with arguments that do not implement the Serializable interface.
 */
public class V6065 extends PelsaTecRule
{
    private final Pattern rule = new PelsaTecRule.PatternBuilder().
            setMessage("A non-serializable class should not be serialized.").build();

    @SuppressWarnings("checkstyle:BooleanExpressionComplexity")
    @Override
    public <T> void visitCtInvocation(final CtInvocation<T> inv)
    {
        if (inv.getTarget() != null && inv.getExecutable() != null && inv.getArguments().size() == 1 &&
                "writeObject".equals(inv.getExecutable().getSimpleName()))
        {
            final CtExpression<?> arg1 = inv.getArguments().get(0);

            // The null literal is recognised by its source text; writing null serializes no class.
            if ("null".equals(arg1.toString()))
            {
                return;
            }

            final CtTypeReference<?> targetType = inv.getTarget().getType();

            // The target's declared type must be exactly one of these two names, so subclasses of
            // ObjectOutputStream are not checked.
            if (targetType == null || !("java.io.ObjectOutputStream".equals(targetType.getQualifiedName()) ||
                    "java.io.ObjectOutput".equals(targetType.getQualifiedName())))
            {
                return;
            }

            final CtTypeReference<?> type = arg1.getType();

            // For these types the runtime class cannot be told from the static type and may be
            // serializable, so they are skipped.
            if (type == null || type.isArray() || type.isInterface() || type.isPrimitive() || type.isGenerics() ||
                    type.getModifiers().contains(ModifierKind.ABSTRACT) ||
                    "java.lang.Object".equals(type.getQualifiedName()))
            {
                return;
            }

            final Collection<CtTypeReference<?>> allSuperInterfaces = getTypes().getAllImplementedInterfaces(type);

            if (allSuperInterfaces.stream().
                    anyMatch(i -> "java.io.Serializable".equals(i.getQualifiedName())))
            {
                return;
            }

            rule.add(inv);
        }
    }
}
