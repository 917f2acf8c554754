package com.pelsatec.dataflow.defuse.chain.build;

import com.pelsatec.dataflow.defuse.NodeMetaInfo;
import com.pelsatec.dataflow.defuse.NodeVariables;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.intermediate.Field;
import com.pelsatec.dataflow.intermediate.Variable;

import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtElement;

/**
 * A class that intercepts events (enter/exit) from different nodes
 * and collects chains from them. It is assumed that the nodes are processed
 * topologically sorted list. It is a part of @see DefUseChainBuilder
 *
 * @see DefUseChainBuilder
 * @see SimpleDefUseChainBuilder
 */
public class BuildingChainsBuffer {

    private final ChainElement startNode;
    /**
     * Each variable maps to a stack of chain versions, with the newest at the head. A write pushes
     * a new version, and remove pops it when the walk leaves the node that created it.
     */
    private final Map<Variable, Deque<SimpleDefUseChainBuilder>> chainsBuffer = new HashMap<>();
    private final Map<ControlFlowNode, NodeMetaInfo> nodes;

    public BuildingChainsBuffer(ChainElement startNode, Map<ControlFlowNode, NodeMetaInfo> nodes) {
        this.startNode = startNode;
        this.nodes = nodes;
    }

    /**
     * Called when the node uses a variable.
     * Adds this event to the chain of this variable
     */
    public void addUsing(Variable variable, ChainElement element) {
        // Owner chains must exist before the field's own chain, because processVariable looks up
        // the owner's builder to pick the start element and parents.
        unpackField(variable, element);
        processVariable(variable);
        // processVariable guarantees a deque for the variable here, so getFirst does not fail.
        chainsBuffer.get(variable).getFirst().addVertex(element);
    }

    /**
     * By variable from the field set up / output finds the desired chain.
     * If it does not exist yet, it compiles from the partial chain of the owner of the field.
     * If the owner is not found, creates a new variable in the current location.
     * */
    private void processVariable(Variable variable) {
        ChainElement startNodeForChain = startNode;
        Collection<DefUseChain> parents = Collections.emptyList();
        // A field chain inherits the owner's first element and parents, so it appears to begin
        // where the owner's current version begins.
        if (variable instanceof Field) {
            Variable owner = ((Field) variable).getOwner();
            SimpleDefUseChainBuilder ownerBuilder = get(owner);
            if (ownerBuilder != null) {
                startNodeForChain = ownerBuilder.getResult().getFirstChainElement();
                parents = ownerBuilder.getResult().getParents();

                SimpleDefUseChainBuilder previousBuilder = get(variable);
                // If the owner's chain recorded at the field's last node differs from the owner's
                // current chain, the owner has been re-versioned since. The field then gets a
                // fresh chain tied to the new owner version.
                if (previousBuilder != null) {
                    NodeMetaInfo metaInfo = nodes.get(previousBuilder.getLastAddedElement().getNode());
                    DefUseChain ownerChainFromSnapshot = metaInfo.getSnapshotChain(owner);
                    if (ownerChainFromSnapshot != ownerBuilder.getResult()) {
                        createNewChain(variable, startNodeForChain, ownerBuilder.getResult().getDefaultExpression(), null, parents);
                    }
                }
            }
        }
        if (get(variable) == null) {
            // A variable that has never been seen starts at the entry element, with the inherited
            // parents or with none.
            createNewChain(variable, startNodeForChain, null, null, parents);
        }
    }

    /**
     * If the variable is a field, then the chains of all the owners are created and replenished (if they were not earlier)
     */
    private void unpackField(Variable field, ChainElement element) {
        if (!(field instanceof Field)) {
            return;
        }

        // Owners are stored outermost first. For a field whose owner is y, itself owned by x, the
        // list is [x, y]. Each owner's chain therefore exists before the next one in is processed.
        // The field itself is not in the list.
        List<Variable> unpackedVariables = new LinkedList<>();
        do {
            field = ((Field) field).getOwner();
            unpackedVariables.add(0, field);
        } while (field instanceof Field);

        for (Variable variable : unpackedVariables) {
            processVariable(variable);
            chainsBuffer.get(variable).getFirst().addVertex(element);
        }
    }

    /**
     * Creates a new chain based on the previous versions of the variables
     */
    private void createNewChain(@Nullable Variable variable,
                                ChainElement element,
                                @Nullable CtElement defaultExpression,
                                @Nullable NodeVariables variables,
                                @Nullable Collection<DefUseChain> parents) {
        SimpleDefUseChainBuilder builder = new SimpleDefUseChainBuilder(variable, element, defaultExpression);
        // At the entry element, or when no node variables are given, only the passed parents are
        // used. Otherwise the parents are derived from what the node reads.
        if (element != startNode && variables != null) {

            for (Variable readVar : variables.getReadVariables()) {
                SimpleDefUseChainBuilder previousVersion = get(readVar);
                if (previousVersion == null) {
                    // A read of the variable being written that has no earlier version, such as x
                    // = x + 1 with x unseen, is first recorded as a use. The new version then has
                    // a parent.
                    if (readVar.equals(variable)) {
                        addUsing(readVar, element);
                        builder.addParent(get(readVar));
                    }
                    continue;
                }
                // A read of the written variable also goes into its previous version, so that
                // version ends at this node.
                if (readVar.equals(variable)) {
                    previousVersion.addVertex(element);
                }
                builder.addParent(previousVersion);
            }
            // This applies only to a variable's first version. Write variables of the node that
            // already have a chain become parents, and get returns null for the variable itself,
            // which addParent skips.
            if (!chainsBuffer.containsKey(variable)) {
                variables.getWriteVariables().forEach(writeVar -> builder.addParent(get(writeVar)));
            }
        } else {
            builder.addParents(parents);
        }

        chainsBuffer.computeIfAbsent(variable, k -> new ArrayDeque<>());
        // Pushing shadows the previous version without discarding it. That version becomes visible
        // to get again after remove.
        chainsBuffer.get(variable).push(builder);
    }

    /**
     * A write-created version of the variable of this node is added
     */
    public void addInitialization(ChainElement element, NodeVariables variables) {
        // Write variables are versioned before initialized ones, so their new chains are visible
        // through get when the later chains collect parents.
        addNewVersions(element, variables, variables.getWriteVariables());
        addNewVersions(element, variables, variables.getInitializeVariables());
    }

    /**
     * A new chain is created, based on the old version of the variables
     * */
    private void addNewVersions(ChainElement element, NodeVariables variables, Set<Variable> newVars) {
        for (Variable writeVariable : newVars) {
            unpackField(writeVariable, element);
            createNewChain(writeVariable, element, variables.getDefaultExpression(writeVariable), variables, null);
        }
    }

    /**
     * Removes the latest chain version of the given variable
     */
    public void remove(Variable variable) {
        Deque<SimpleDefUseChainBuilder> deque = chainsBuffer.get(variable);
        if (deque == null) {
            return;
        }
        // When the last version is popped, the key is dropped, so get returns null and
        // getVariables no longer lists the variable.
        deque.pop();
        if (deque.isEmpty()) {
            chainsBuffer.remove(variable);
        }
    }

    /** Access to data collected in buffer */
    public @Nullable SimpleDefUseChainBuilder get(Variable variable) {
        Deque<SimpleDefUseChainBuilder> deque = chainsBuffer.get(variable);
        if (deque == null) {
            return null;
        }
        return deque.getFirst();
    }

    public Set<Variable> getVariables() {
        return chainsBuffer.keySet();
    }
}
