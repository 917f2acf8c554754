/*
 * Reports a key stored twice into the same receiver with nothing in between that could make the
 * repeat meaningful, for tracked collection calls, array element writes and Set factory calls.
 * visitCtBlock walks one block's statements in order, keeping the current receiver, the keys
 * stored into it and two flags that limit which unrelated statements may come between writes; a
 * new receiver, an unknown deletion, or a statement that touches the receiver or a key resets this
 * state. visitCtLocalVariable and visitCtAssignment pass Set-typed values to analyzeSetExpression,
 * which checks factory call arguments. Each duplicate is reported on the later key, with the
 * earlier equal key as a second position.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.core.StateKeys;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6033 extends PelsaTecRule
{
    private final Pattern rule = new PatternBuilder().setMessage("An item with the same key '%s' has already been %s.").setCwe(462).build();

    /**
     * Declaring types where a repeated addition is allowed; the one matcher covers Spring's
     * MultiValueMap and its subtypes, which keep several values per key.
     */
    private final Set<Matcher<CtTypeReference<?>>> multimaps = Set.of(
        Matcher.ofClass("org.springframework.util.MultiValueMap").includeSubtypes().build());

    /**
     * True when element mentions the receiver or any object it is reached through. Following
     * invocation and field-access targets, a receiver `a.b.c` gives the chain `a.b.c`, `a.b`, `a`;
     * a null target gives an empty chain and so false.
     */
    private boolean isPresentTarget(@NotNull CtElement element, CtExpression<?> target)
    {
        List<CtExpression<?>> expressions = element.getElements(new TypeFilter<>(CtExpression.class));
        List<CtExpression<?>> allTargets = new ArrayList<>();
        while (target != null)
        {
            allTargets.add(target);

            if (target instanceof CtInvocation<?>)
            {
                target = ((CtInvocation<?>) target).getTarget();
            }
            else if (target instanceof CtFieldAccess<?>)
            {
                target = ((CtFieldAccess<?>) target).getTarget();
            }
            else
            {
                break;
            }
        }

        return allTargets.stream().anyMatch(tar -> expressions.stream().anyMatch(expr -> RulesUtils.equals(tar, expr)));
    }

    /**
     * True when any expression inside element equals a recorded key, such as a read of an index
     * used earlier.
     */
    private boolean isPresentKey(@NotNull CtElement element, Set<CtExpression<?>> keys)
    {
        return element.getElements(new TypeFilter<>(CtExpression.class)).stream()
            .anyMatch(arg -> keys.stream().anyMatch(key -> RulesUtils.equals(arg, key)));
    }

    /**
     * False unless the tracked receiver contains a `this` access; then true when the call's
     * receiver contains one too.
     */
    private boolean isPresentThis(@NotNull CtExpression<?> statement, @NotNull CtExpression<?> target)
    {
        if (!target.getElements(new TypeFilter<>(CtThisAccess.class)).isEmpty())
        {
            return !statement.getElements(new TypeFilter<>(CtThisAccess.class)).isEmpty();
        }
        return false;
    }

    /**
     * What came before the current statement: None after a reset, a tracked call or an array
     * write; Invocation after an untracked call; Something after the one tolerated non-call
     * statement.
     */
    private enum LastStatement
    {
        None,
        Invocation,
        Something,
    }

    @Override
    public <T> void visitCtBlock(CtBlock<T> body)
    {
        CtExpression<?> target = null;
        Set<CtExpression<?>> keys = new HashSet<>();
        boolean isSkip = false;
        LastStatement lastStatementSkip = LastStatement.None;

        for (CtStatement statement : body.getStatements())
        {
            if (statement instanceof CtInvocation<?>)
            {
                CtInvocation<?> invocation = (CtInvocation<?>) statement;
                // A state key other than None marks a call that stores or removes entries; the
                // branches below handle unknown additions, unknown deletions, known deletions and
                // modifications, and treat every other value as an addition.
                StateKeys stateKey = getMethodAnnotation(invocation).getStateKeys();
                if (stateKey != StateKeys.None)
                {
                    lastStatementSkip = LastStatement.None;
                    CtExpression<?> currentTarget = invocation.getTarget();
                    // A different receiver starts a new run, so the same key written into two
                    // receivers is not reported.
                    if (target != null && !target.equals(currentTarget))
                    {
                        target = null;
                        keys.clear();
                        isSkip = false;
                    }

                    if (stateKey == StateKeys.AdditionUnknown)
                    {
                        continue;
                    }

                    // After a deletion with an unknown key any earlier key may be gone, so all
                    // keys are dropped.
                    if (stateKey == StateKeys.DeletingUnknown)
                    {
                        keys.clear();
                        continue;
                    }

                    if (invocation.getArguments().isEmpty())
                    {
                        continue;
                    }

                    CtExpression<?> key = invocation.getArguments().get(0);
                    // A call or constructor call can give a different value each time, so equal
                    // text is no proof of an equal key.
                    if (key instanceof CtInvocation<?> || key instanceof CtConstructorCall<?>)
                    {
                        continue;
                    }

                    if (stateKey == StateKeys.Deleting)
                    {
                        keys.remove(key);
                        continue;
                    }

                    target = currentTarget;
                    if (!keys.add(key))
                    {
                        String op;
                        if (stateKey != StateKeys.Modifying)
                        {
                            CtTypeReference<?> type = invocation.getExecutable().getDeclaringType();
                            // A repeated addition on a multimap type is skipped; a repeated
                            // modification there is still reported as changed.
                            if (type != null && isMultimap(type))
                            {
                                continue;
                            }
                            op = "added";
                        }
                        else
                        {
                            op = "changed";
                        }

                        // The earlier equal expression is taken from the set to attach as a second
                        // position; the later key is the reported element and fills the first
                        // '%s', op the second.
                        keys.stream().filter(key::equals).findFirst()
                            .ifPresent(expression -> rule.add(key, key, op).addSourcePosition(expression, getModule()));
                    }
                }
                else if (target != null && (lastStatementSkip == LastStatement.Something || isPresentTarget(invocation, target)
                                            || isPresentThis(invocation.getTarget(), target)
                                            || invocation.getExecutable().getSimpleName().contains("assert")))
                {
                    // With a receiver tracked, an untracked call ends the run when it follows the
                    // tolerated non-call statement, mentions the receiver chain, shares a `this`
                    // with it, or has a name containing "assert"; otherwise any number of such
                    // calls may pass.
                    target = null;
                    keys.clear();
                    isSkip = false;
                    lastStatementSkip = LastStatement.None;
                }
                else
                {
                    lastStatementSkip = LastStatement.Invocation;
                }
            }
            else if (statement instanceof CtAssignment<?, ?> && ((CtAssignment<?, ?>) statement).getAssigned() instanceof CtArrayWrite<?>)
            {
                lastStatementSkip = LastStatement.None;
                CtAssignment<?, ?> ctAssignment = (CtAssignment<?, ?>) statement;

                // A compound write such as `a[i] += 1` depends on the old element, so it is
                // skipped without changing state.
                if (ctAssignment instanceof CtOperatorAssignment<?, ?>)
                {
                    continue;
                }

                CtArrayWrite<?> assigned = (CtArrayWrite<?>) ctAssignment.getAssigned();
                if (target != null && !target.equals(assigned.getTarget()))
                {
                    target = null;
                    keys.clear();
                    isSkip = false;
                }

                CtExpression<?> key = assigned.getIndexExpression();
                // Indexes built from calls, constructor calls or binary operators are skipped,
                // since equal text need not mean an equal index.
                if (key instanceof CtInvocation<?> || key instanceof CtConstructorCall<?> || key instanceof CtBinaryOperator<?>)
                {
                    continue;
                }

                // `a[i++] = x` moves the index, so ++ and -- indexes are skipped; other unary
                // operators such as `-i` are still tracked.
                if (key instanceof CtUnaryOperator<?>)
                {
                    String op = RulesUtils.getOperatorText(((CtUnaryOperator<?>) key).getKind());
                    if (op.equals("++") || op.equals("--"))
                    {
                        continue;
                    }
                }

                // A value that reads the array or its owner, as in `a[1] = a[0] + 1`, ends the run
                // and this write is not recorded, so a later `a[1]` starts afresh.
                if (isPresentTarget(ctAssignment.getAssignment(), target))
                {
                    target = null;
                    keys.clear();
                    isSkip = false;
                    continue;
                }

                target = assigned.getTarget();
                // Example: after `a[0] = 1;` the key `0` is recorded, so for `a[0] = 2;` the add
                // fails and the write is reported as changed.
                if (!keys.add(key))
                {
                    keys.stream().filter(key::equals).findFirst()
                        .ifPresent(expression -> rule.add(key, key, "changed").addSourcePosition(expression, getModule()));
                }
            }
            else if (target == null)
            {
                continue;
            }
            else if (!isSkip && lastStatementSkip != LastStatement.Invocation && !isPresentTarget(statement, target)
                     && !isPresentKey(statement, keys))
            {
                // In `a[0] = 1; x = 2; a[0] = 3;` the middle statement is tolerated and the last
                // write is reported; a second such statement, one right after an untracked call,
                // or one mentioning the array or a key ends the run.
                isSkip = true;
                lastStatementSkip = LastStatement.Something;
            }
            else
            {
                target = null;
                keys.clear();
                isSkip = false;
                lastStatementSkip = LastStatement.None;
            }
        }
    }

    /**
     * A call qualifies when its receiver text ends in Arrays with a name containing asList, in
     * Stream or ImmutableSet with the name of, or in Sets with a name starting with new and ending
     * with Set; matching is on text, so qualified and simple receivers both pass.
     */
    private void analyzeSetExpression(CtExpression<?> expression)
    {
        List<CtInvocation<?>> interestingInvocations = expression.getElements(element -> {
            CtInvocation<?> inv = (CtInvocation<?>) element;
            return inv.getTarget() != null
                   && ((inv.getTarget().toString().endsWith("Arrays") && inv.getExecutable().getSimpleName().contains("asList"))
                       || (inv.getTarget().toString().endsWith("Stream") && inv.getExecutable().getSimpleName().equals("of"))
                       || (inv.getTarget().toString().endsWith("ImmutableSet") && inv.getExecutable().getSimpleName().equals("of"))
                       || (inv.getTarget().toString().endsWith("Sets") && inv.getExecutable().getSimpleName().startsWith("new")
                           && inv.getExecutable().getSimpleName().endsWith("Set")));
        });

        for (CtInvocation<?> invocation : interestingInvocations)
        {
            Set<CtExpression<?>> keys = new HashSet<>();

            List<CtExpression<?>> listArgs = invocation.getArguments();
            for (CtExpression<?> arg : listArgs)
            {
                if (arg instanceof CtInvocation<?> || arg instanceof CtConstructorCall<?>)
                {
                    continue;
                }

                // Keys are kept per call: `Arrays.asList(1, 2, 1)` records 1 and 2, then the
                // second 1 fails to add and is reported as added.
                if (!keys.add(arg))
                {
                    CtTypeReference<?> type = invocation.getExecutable().getDeclaringType();
                    if (type != null && isMultimap(type))
                    {
                        continue;
                    }

                    keys.stream().filter(arg::equals).findFirst().ifPresent(expr -> rule.add(arg, arg, "added")
                        .addSourcePosition(expr, getModule()));
                }
            }
        }
    }

    public <T> void visitCtLocalVariable(CtLocalVariable<T> variable)
    {
        CtTypeReference<?> type = variable.getType();
        if (type == null || variable.getDefaultExpression() == null)
        {
            return;
        }

        String simpleNameType = type.getSimpleName();
        if (simpleNameType.endsWith("Set"))
        {
            analyzeSetExpression(variable.getDefaultExpression());
        }
        else if (simpleNameType.endsWith("Map"))
        {

        }
    }

    /**
     * Runs for every assignment, array writes included, but only values assigned to something
     * whose simple type name ends with Set are analyzed.
     */
    public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignment)
    {
        CtTypeReference<?> type = assignment.getAssigned().getType();
        if (type == null)
        {
            return;
        }

        String simpleNameType = type.getSimpleName();
        if (simpleNameType.endsWith("Set"))
        {
            analyzeSetExpression(assignment.getAssignment());
        }
        else if (simpleNameType.endsWith("Map"))
        {

        }
    }

    private boolean isMultimap(CtTypeReference<?> type)
    {
        return multimaps.stream().anyMatch(matcher -> matcher.matches(type));
    }
}
