/*
 * Marks a variable or field access as a sink and keeps its own copy of the related condition-role
 * accesses, treating a null list as empty; getSimpleUsages returns that internal, mutable list.
 */
package com.pelsatec.dataflow.taint.sink;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;

public class VariableSink implements Sink {

    private final CtExpression<?> sink;
    private final List<CtVariableAccess<?>> usages;

    public VariableSink(CtVariableAccess<?> sink, @Nullable List<CtVariableAccess<?>> simpleUsages) {
        this.sink = sink;
        usages = new LinkedList<>();
        if (simpleUsages != null) {
            usages.addAll(simpleUsages);
        }
    }

    @Override
    public CtElement getSinkTreeElement() {
        return sink;
    }

    public List<CtVariableAccess<?>> getSimpleUsages() {
        return usages;
    }

}
