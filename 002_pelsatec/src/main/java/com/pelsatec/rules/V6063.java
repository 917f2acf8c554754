/*
 * Flags if, foreach, while and for statements whose body is null, but skips loops whose header
 * visibly changes state. A while is reported only if ModificationsScanner finds no modification in
 * its condition. A for is reported only if neither its condition nor its update statements modify
 * anything except variables declared in its own init.
 */
package com.pelsatec.rules;

import com.google.common.collect.Sets;
import com.pelsatec.visitors.ModificationsScanner;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;

public class V6063 extends PelsaTecRule
{
    private final Pattern rule = new PatternBuilder().setMessage("Suspicious empty body of the '%s' statement.").
            setCwe(670).setSastId("CERT-MSC51-J").build();

    @Override
    public void visitCtIf(CtIf ifElement)
    {
        if (ifElement.getThenStatement() == null)
        {
            rule.add(ifElement, "if");
        }
    }

    @Override
    public void visitCtForEach(CtForEach foreach)
    {
        if (foreach.getBody() == null)
        {
            rule.add(foreach, "foreach");
        }
    }

    @Override
    public void visitCtWhile(CtWhile whileLoop)
    {
        // If the condition modifies something, the empty loop may still do work through it, so no
        // warning is given.
        if (whileLoop.getBody() == null && !ModificationsScanner.hasAnyModification(whileLoop.getLoopingExpression(),
                getDataFlow().getVariablesCache()))
        {
            rule.add(whileLoop, "while");
        }
    }

    @Override
    public void visitCtFor(CtFor forLoop)
    {
        if (forLoop.getBody() == null)
        {
            // Identity-based set, so membership means this exact declaration object rather than
            // any element that is equal by equals.
            final Collection<CtVariable<?>> localVariables = Sets.newIdentityHashSet();

            for (final CtStatement statement : forLoop.getForInit())
            {
                if (statement instanceof CtLocalVariable)
                {
                    localVariables.add((CtVariable<?>) statement);
                }
            }

            // Returns true at the first modification outside the loop's own init variables. That
            // is a modified declaration or a variable access whose declaration is not in the set,
            // or any other kind of modified element.
            final Function<CtElement, Boolean> modifiesAnything = it ->
            {
                final Map<CtElement, Boolean> modifications =
                        ModificationsScanner.scan(it, getDataFlow().getVariablesCache());

                for (final Map.Entry<CtElement, Boolean> modification : modifications.entrySet())
                {
                    if (modification.getKey() instanceof CtVariable)
                    {
                        if (!localVariables.contains(modification.getKey()))
                        {
                            return true;
                        }
                    }
                    else if (modification.getKey() instanceof CtVariableAccess)
                    {
                        final CtVariable<?> variable = ((CtVariableAccess<?>) modification.
                                getKey()).getVariable().getDeclaration();

                        if (!localVariables.contains(variable))
                        {
                            return true;
                        }
                    }
                    else
                    {
                        return true;
                    }
                }

                return false;
            };

            // Example: for (int i = 0; i < n; i++); modifies only i, declared in the init, so
            // neither check returns and the loop is reported. With j++ on an outer j, the update
            // check returns first.
            if (forLoop.getExpression() != null && modifiesAnything.apply(forLoop.getExpression()))
            {
                return;
            }

            for (final CtStatement statement : forLoop.getForUpdate())
            {
                if (modifiesAnything.apply(statement))
                {
                    return;
                }
            }

            rule.add(forLoop, "for");
        }
    }
}
