/*
 * Pairs a ChainElement with the variable accesses attached to it. Accesses are appended in call
 * order, and getVariableAccess hands out the live list, so changes made through it show here.
 */
package com.pelsatec.dataflow.taint.utils;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.LinkedList;
import java.util.List;

import spoon.reflect.code.CtVariableAccess;

public class Usage {

    private final ChainElement chainElement;
    private final List<CtVariableAccess<?>> variableAccesses = new LinkedList<>();

    public Usage(ChainElement chainElement) {
        this.chainElement = chainElement;
    }

    public void addVariableAccess(CtVariableAccess<?> variableAccess) {
        this.variableAccesses.add(variableAccess);
    }

    public ChainElement getChainElement() {
        return chainElement;
    }

    public List<CtVariableAccess<?>> getVariableAccess() {
        return variableAccesses;
    }
}
