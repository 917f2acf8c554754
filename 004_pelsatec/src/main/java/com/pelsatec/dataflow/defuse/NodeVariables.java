/*
 * Holds the variables one scanned node produces: written, plainly read, read only in a
 * conditional's test, and initialized, plus the expression last paired with each variable. The
 * sets drop duplicates, and the getters return the live sets, so changes made through them show up
 * here.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.intermediate.Variable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;

public class NodeVariables {

    private final Set<Variable> writeVariables = new HashSet<>();
    private final Set<Variable> readVariables = new HashSet<>();
    private final Set<Variable> nonImpactVariables = new HashSet<>();
    private final Set<Variable> initializeVariables = new HashSet<>();
    /**
     * put overwrites, so after x = 1 then x = 2 in one scan the entry for x holds the second
     * right-hand side; the stored value may be null.
     */
    private final Map<Variable, CtElement> defaultExpressions = new HashMap<>();

    public Set<Variable> getInitializeVariables() {
        return initializeVariables;
    }

    public Set<Variable> getWriteVariables() {
        return writeVariables;
    }

    public Set<Variable> getReadVariables() {
        return readVariables;
    }

    public Set<Variable> getNonImpactVariables() {
        return nonImpactVariables;
    }

    @Nullable
    public CtElement getDefaultExpression(Variable variable) {
        return defaultExpressions.get(variable);
    }

    public void addRead(Variable variable) {
        readVariables.add(variable);
    }

    public void addNonImpactRead(Variable variable) {
        nonImpactVariables.add(variable);
    }

    public void addWrite(Variable variable) {
        writeVariables.add(variable);
    }

    public void addInitialize(Variable variable) {
        initializeVariables.add(variable);
    }

    public void addDefaultExpression(Variable variable, @Nullable CtElement defaultExpression) {
        defaultExpressions.put(variable, defaultExpression);
    }

    public boolean containsWrite(Variable variable) {
        return writeVariables.contains(variable);
    }

    /**
     * Checks only the plain read set, so a variable read only in a ?: condition gives false.
     */
    public boolean containsRead(Variable variable) {
        return readVariables.contains(variable);
    }

}
