/*
 * Supplies the starting points for analysing a call's result: the expressions returned by the
 * called executable, exposed through the shared getInitialElements contract of the strategy base.
 */
package com.pelsatec.dataflow.interprocedural.strategy;

import com.pelsatec.dataflow.interprocedural.InvocationCall;

import java.util.Collection;
import java.util.stream.Collectors;

import spoon.reflect.code.CtReturn;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * Implementation of {@link CallSiteStrategy} for {@link InvocationCall}
 */
public class InvocationCallStrategy extends CallSiteStrategy<InvocationCall> {

    /**
     * @param callSite {@link InvocationCall}
     */
    public InvocationCallStrategy(InvocationCall callSite) {
        super(callSite);
    }

    /**
     * Get return from subroutine
     *
     * @return {@link Collection<CtElement>}
     */
    @Override
    public Collection<CtElement> getInitialElements() {
        // The executable is resolved from the call site; getElements with a TypeFilter collects
        // every CtReturn found beneath it in the Spoon model.
        CtExecutable<?> method = callSite.getExecutableFromCall();
        // Each return maps to its returned expression, so a bare return yields a null entry, and
        // an executable with no return gives an empty list; the raw cast widens the expression
        // list to Collection<CtElement>.
        return (Collection) method.getElements(new TypeFilter<>(CtReturn.class))
                .stream()
                .map(CtReturn::getReturnedExpression)
                .collect(Collectors.toList());
    }
}
