/*
 * Reports values read from an Optional that may be empty, reacting to contract failures the
 * analyzer raises for the EmptyOptional constraint. One case is let through: get() on the result
 * of Stream.reduce when the variable at the start of the call chain is known to be a non-empty
 * container. Findings go on the failing invocation, with the first used argument in the extended
 * message and a level taken from the result.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.Constraint;
import com.pelsatec.core.Context;
import com.pelsatec.core.Result;
import com.pelsatec.core.Tribool;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtExecutableReference;

public class V6036 extends PelsaTecRule
{
    private final Pattern rule = new PatternBuilder().setMessage("The value from the uninitialized optional is used.")
        .setExtendedMessage("The value from the uninitialized '%s' optional is used.").setCwe(457).build();

    @Override
    public boolean isEnabledInFirstIteration()
    {
        return true;
    }

    @Override
    public void visitContractFailure(@NotNull CtAbstractInvocation<?> invocation, @NotNull Context context, @NotNull Annotation annotation,
                                     @NotNull Constraint constraint, @NotNull Stream<Map.Entry<Integer, CtElement>> usedArguments,
                                     @NotNull Result result)
    {
        if (constraint != Constraint.EmptyOptional)
        {
            return;
        }

        // Example: for `list.stream().reduce(Integer::sum).get()` the chain leads back to `list`;
        // only when its emptiness is known to be False is the warning dropped, any other answer
        // still reports.
        if (isGetAfterReduce(invocation))
        {
            Optional<CtVariableRead<?>> variable = getTargetVariable(invocation);
            if (variable.isPresent()
                && getValue(variable.get()).getVirtualValue().toContainer().isEmptyContainer().equals(Tribool.False))
            {
                return;
            }
        }

        // Only the first used argument is taken; with none, nothing is reported.
        usedArguments.findFirst().ifPresent(e -> rule.add(invocation, e.getValue()).setLevel(RulesUtils.getLevel(result)));
    }

    /**
     * True only for a call named get declared on java.util.Optional whose receiver is itself a
     * call named reduce declared on java.util.stream.Stream. The parent of the executable
     * reference is the get call itself, which is where its receiver is read.
     */
    private boolean isGetAfterReduce(CtAbstractInvocation<?> absInvocation)
    {
        CtInvocation<?> invocation = (CtInvocation<?>) absInvocation;

        Optional<CtInvocation<?>> optInvocation = Optional.of(invocation);
        CtExecutableReference<?> executableGet = optInvocation.map(CtAbstractInvocation::getExecutable)
            .filter(inv -> inv.getSimpleName().equals("get") && RulesUtils.getTypeName(inv.getDeclaringType()).equals("java.util.Optional")).orElse(null);
        if (executableGet == null)
        {
            return false;
        }

        CtExpression<?> target = ((CtInvocation<?>) executableGet.getParent()).getTarget();
        if (!(target instanceof CtInvocation<?>))
        {
            return false;
        }

        CtExecutableReference<?> executableReduce = ((CtInvocation<?>) target).getExecutable();
        return executableReduce.getSimpleName().equals("reduce")
               && RulesUtils.getTypeName(executableReduce.getDeclaringType()).equals("java.util.stream.Stream");
    }

    /**
     * Follows receivers through chained calls to the innermost one and returns it when it is a
     * variable read; a chain starting at a type, as in `Stream.of(a).reduce(f).get()`, yields
     * empty.
     */
    private Optional<CtVariableRead<?>> getTargetVariable(CtAbstractInvocation<?> absInvocation)
    {
        CtInvocation<?> invocation = (CtInvocation<?>) absInvocation;
        CtExpression<?> obj = invocation.getTarget();
        while (obj instanceof CtInvocation<?>)
        {
            obj = ((CtInvocation<?>) obj).getTarget();
        }

        return obj instanceof CtVariableRead<?> ? Optional.of((CtVariableRead<?>) obj) : Optional.empty();
    }
}
