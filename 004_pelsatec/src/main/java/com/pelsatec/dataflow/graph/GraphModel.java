/*
 * Looks up the def-use and control-flow graphs of an executable; either may be null when no graph
 * exists for it.
 */
package com.pelsatec.dataflow.graph;

import com.pelsatec.dataflow.defuse.DefUseGraph;

import fr.inria.controlflow.ControlFlowGraph;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtExecutable;

public interface GraphModel extends Serializable {
    @Nullable
    DefUseGraph getDefUseGraph(CtExecutable<?> executable);

    @Nullable
    ControlFlowGraph getControlGraph(CtExecutable<?> executable);
}
