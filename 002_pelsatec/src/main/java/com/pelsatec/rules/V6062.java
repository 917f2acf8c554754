/*
 * Flags methods that call themselves with no way out before the call. visitCtBlock takes each
 * method body and asks getWrongSelfInvocation for the first top-level self-call, or one in a
 * finally block, that has no earlier statement containing a throw, return or no-return call. It
 * reports that call unless isFirstException finds it may resolve to another overload. When no such
 * call exists, it reports methods where every return yields a self-call and no throw or no-return
 * call appears.
 */
package com.pelsatec.rules;

import com.pelsatec.core.FunctionClassification;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.EarlyTerminatingScanner;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * <p>CWE-674: Uncontrolled Recursion</p>
 *
 * Maybe the usage of the recursive calling inside the method isn't intended.
 */
public class V6062 extends PelsaTecRule
{
    private final Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("Possible infinite recursion inside the '%s' method.").setCwe(674).build();

    /**
     * Scans the element and all its descendants and stops at the first throw, return, or
     * invocation whose method annotation is classified NoReturn. getResult stays null when nothing
     * is found, hence the null check before unboxing.
     */
    private boolean hasExit(final CtElement element)
    {
        final EarlyTerminatingScanner<Boolean> scanner = new EarlyTerminatingScanner<Boolean>()
        {
            @Override
            public void visitCtThrow(final CtThrow throwStatement)
            {
                setResult(true);
                terminate();
            }

            @Override
            public <R> void visitCtReturn(final CtReturn<R> returnStatement)
            {
                setResult(true);
                terminate();
            }

            @Override
            public <T> void visitCtInvocation(final CtInvocation<T> invocation)
            {
                if(getMethodAnnotation(invocation).is(FunctionClassification.NoReturn))
                {
                    setResult(true);
                    terminate();
                }
            }
        };

        scanner.scan(element);

        return scanner.getResult() != null && scanner.getResult();
    }

    /**
     * Same scan as hasExit but ignores returns, so a method whose only exits are returns of
     * self-calls does not count as having an exit.
     */
    private boolean hasThrowOrNoreturn(final CtElement element)
    {
        final EarlyTerminatingScanner<Boolean> scanner = new EarlyTerminatingScanner<Boolean>()
        {
            @Override
            public void visitCtThrow(final CtThrow throwStatement)
            {
                setResult(true);
                terminate();
            }

            @Override
            public <T> void visitCtInvocation(final CtInvocation<T> invocation)
            {
                if(getMethodAnnotation(invocation).is(FunctionClassification.NoReturn))
                {
                    setResult(true);
                    terminate();
                }
            }
        };

        scanner.scan(element);

        return scanner.getResult() != null && scanner.getResult();
    }

    @Nullable
    private CtInvocation<?> getWrongSelfInvocation(final CtMethod<?> m, final CtBlock<?> body)
    {
        int n = 0;

        for(final CtStatement stmt : body.getStatements())
        {
            // Only calls through this or static calls are matched; a call on any other target
            // expression is not considered.
            if(stmt instanceof CtInvocation && ((CtInvocation<?>)stmt).getTarget() instanceof CtThisAccess ||
                    stmt instanceof CtInvocation && ((CtInvocation<?>)stmt).getExecutable().isStatic())
            {
                // Only the first self-call found is judged: it is either returned or the loop
                // breaks, so later self-calls are never examined. Example: in { if (x) return;
                // f(); } statement 0 contains a return, so f() at index 1 is not reported.
                if(((CtInvocation<?>)stmt).getExecutable().equals(m.getReference()))
                {
                    final boolean exitPossible = IntStream.range(0, n).anyMatch(i -> hasExit(body.getStatement(i)));

                    if(!exitPossible)
                    {
                        return (CtInvocation<?>) stmt;
                    }

                    break;
                }
            }

            // A finally block runs on every path through the try, so it is searched by the same
            // rule; then the outer statements before the try must also lack an exit, while the try
            // body itself is not checked.
            if(stmt instanceof CtTry)
            {
                final CtBlock<?> finalBody = ((CtTry)stmt).getFinalizer();

                if(finalBody != null)
                {
                    final CtInvocation<?> stmtInsideFinal = getWrongSelfInvocation(m, finalBody);

                    if(stmtInsideFinal != null)
                    {
                        final boolean exitPossible = IntStream.range(0, n).anyMatch(i -> hasExit(body.getStatement(i)));

                        if(!exitPossible)
                        {
                            return stmtInsideFinal;
                        }

                        break;
                    }
                }
            }

            ++n;
        }

        return null;
    }

    /**
     * Returns true when the call should not be reported because it may not resolve to this method.
     * The null literal's type is replaced by Object, so f(null) inside f(Object o) still compares
     * equal.
     */
    private boolean isFirstException(final CtInvocation<?> inv)
    {
        final List<CtTypeReference<?>> currentParams = inv.getArguments().stream().map(x ->
        {
            final CtTypeReference<?> local = RulesUtils.getType(x);

            if(local != null && local.getSimpleName().equals("<nulltype>"))
            {
                return local.getFactory().Type().OBJECT;
            }

            return local;
        }).collect(Collectors.toList());

        // An argument of unknown type makes the target uncertain, so the call is excused.
        if(currentParams.contains(null))
        {
            return true;
        }

        // Equal arity with equal boxed types at every position settles the target and gives false;
        // e.g. an Integer argument to an int parameter boxes to Integer on both sides.
        if(currentParams.size() != inv.getExecutable().getParameters().size() || !IntStream.range(0, currentParams.size()).allMatch(i -> currentParams.get(i).box().equals(inv.getExecutable().getParameters().get(i).box())))
        {
            final CtClass<?> ctClass = inv.getParent(CtClass.class);

            if(ctClass != null)
            {
                final List<CtMethod<?>> methodsByName = ctClass.getMethodsByName(inv.getExecutable().getSimpleName());
                final List<CtMethod<?>> suspiciousMethods = new ArrayList<>();

                for(final CtMethod<?> met : methodsByName)
                {
                    final List<CtTypeReference<?>> methodParams = met.getParameters().stream().map(CtTypedElement::getType).collect(Collectors.toList());

                    // One same-named method with an unknown parameter type or a different arity is
                    // enough to return true, even if it is not the invoked one.
                    if(methodParams.contains(null) || methodParams.size() != currentParams.size())
                    {
                        return true;
                    }

                    if(IntStream.range(0, methodParams.size()).allMatch(i -> methodParams.get(i).box().isSubtypeOf(currentParams.get(i).box())))
                    {
                        suspiciousMethods.add(met);
                    }
                }

                // Only one candidate, and that candidate being the invoked method, gives false;
                // zero or several leave the target uncertain.
                if(suspiciousMethods.size() != 1)
                {
                    return true;
                }

                return !suspiciousMethods.get(0).getReference().equals(inv.getExecutable());
            }

            return true;
        }

        return false;
    }

    @Override
    public <R> void visitCtBlock(final CtBlock<R> block)
    {
        // Only a block whose parent is a method, its body, is examined; nested blocks are skipped.
        if(!(block.getParent() instanceof CtMethod))
        {
            return;
        }

        final CtMethod<?> m = (CtMethod<?>) block.getParent();

        final CtBlock<?> body = m.getBody();

        if(body == null)
        {
            return;
        }

        final CtInvocation<?> selfInvocation = getWrongSelfInvocation(m, body);

        if(selfInvocation != null)
        {
            // An excused self-call ends the visit without trying the return-based check below.
            if(isFirstException(selfInvocation))
            {
                return;
            }

            rule.add(m, m.getSimpleName()).addSourcePosition(selfInvocation, getModule());
        }
        else
        {
            // Returns are collected at any depth, not only among top-level statements.
            final List<CtReturn<?>> returns = body.getElements(new TypeFilter(CtReturn.class));

            // Example: int f(int x) { if (x > 0) return f(x - 1); return f(x + 1); } has no throw,
            // so it is reported with both returns as positions.
            if(!returns.isEmpty() &&
                    returns.stream().allMatch(ret -> ret.getReturnedExpression() instanceof CtInvocation &&
                    (((CtInvocation<?>)ret.getReturnedExpression()).getTarget() instanceof CtThisAccess ||
                    ((CtInvocation<?>)ret.getReturnedExpression()).getExecutable().isStatic()) &&
                    ((CtInvocation<?>)ret.getReturnedExpression()).getExecutable().equals(m.getReference()) &&
                    !isFirstException((CtInvocation<?>)ret.getReturnedExpression())) && !hasThrowOrNoreturn(m))
            {
                final WarningAdapter warning = rule.add(m, m.getSimpleName());

                returns.forEach(r -> warning.addSourcePosition(r, getModule()));
            }
        }
    }
}
