/*
 * Relates nodes of a control-flow graph to an if statement, which is found as the parent of the
 * condition's statement. getNodeRelationToIf reports whether a chain element lies inside the then
 * block or the else block. If it lies in neither, it reports which branch can reach the element,
 * using a DFSAnyPath search over the graph. getNodeFromThenBranch and getNodeFromElseBranch start
 * at the condition node and follow its successors to the first statement node of the matching
 * branch. On the way they step over block-begin nodes and, on the then side, into a leading try.
 */
package com.pelsatec.dataflow.graph;

import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.defuse.element.ChainElementIf;
import com.pelsatec.dataflow.traversal.DFSAnyPath;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NodeKind;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtTry;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.visitor.Filter;

public class GraphUtils {

    /**
     * Matches only the exact element given, by identity, so getParent with it returns that element
     * when it is an ancestor and null otherwise.
     */
    private static class ReferenceFilter<T extends CtElement> implements Filter<T> {
        private final T ref;

        public ReferenceFilter(T element) {
            ref = element;
        }

        @Override
        public boolean matches(T element) {
            return element == ref;
        }
    }

    /**
     * Compute relationship between node and operator 'if'
     *
     * @param node               node to be checked
     * @param ifNode             chain "if" node
     * @param controlFlowGraph   control flow graph
     * @return relationship opperator
     */
    public static EnumSet<FlowResult> getNodeRelationToIf(
            @NotNull ChainElement node,
            @NotNull ChainElementIf ifNode,
            @NotNull ControlFlowGraph controlFlowGraph
    ) {
        final var res = EnumSet.noneOf(FlowResult.class);

        if (node.getElement() == null) {
            assert false;
            return res;
        }

        final List<ControlFlowNode> branches = ifNode.getNode().next();

        // A condition node with no successors is reported as reaching the node from both sides.
        if (branches.isEmpty()) {
            return EnumSet.of(FlowResult.THEN_ACCESSIBLE, FlowResult.ELSE_ACCESSIBLE);
        }
        // Check for if-blocks
        final CtBlock<?> thenBlock = ((CtIf) ifNode.getElement().getParent()).getThenStatement();
        final CtBlock<?> elseBlock = ((CtIf) ifNode.getElement().getParent()).getElseStatement();

        // Containment is checked before reachability: a node nested in the then block gets THEN
        // alone and no path search runs.
        if (node.getElement().getParent(new ReferenceFilter<>(thenBlock)) == thenBlock) {
            return EnumSet.of(FlowResult.THEN);
        }

        if (elseBlock != null && node.getElement().getParent(new ReferenceFilter<>(elseBlock)) == elseBlock) {
            return EnumSet.of(FlowResult.ELSE);
        }
        // Using DFS compute graph traverse to check accessibility
        // Check "then" branch
        final ControlFlowNode thenNode = branches.get(0);
        final boolean thenPath = new DFSAnyPath(controlFlowGraph, thenNode, node.getNode()).hasPath();

        if (thenPath) {
            res.add(FlowResult.THEN_ACCESSIBLE);
        }

        // Without an else block the node is marked reachable from the else side without a search;
        // for if (c) {a();} b(); with b as the node, the result is THEN_ACCESSIBLE and
        // ELSE_ACCESSIBLE.
        if (elseBlock == null) {
            res.add(FlowResult.ELSE_ACCESSIBLE);
            return res;
        }
        // Check "else" branch
        final ControlFlowNode elseNode = branches.get(1);
        final boolean elsePath = new DFSAnyPath(controlFlowGraph, elseNode, node.getNode()).hasPath();

        if (elsePath) {
            res.add(FlowResult.ELSE_ACCESSIBLE);
        }

        return res;
    }

    /**
     * Get node from "then" branch
     *
     * @param relationNode node label
     * @return node from "then" branch
     */
    @Nullable
    public static ControlFlowNode getNodeFromThenBranch(ControlFlowNode relationNode) {
        if (!(relationNode.getStatement().getParent() instanceof CtIf)) {
            return null;
        }

        final CtIf ctIf = (CtIf) relationNode.getStatement().getParent();
        final CtStatement thenBranch = ctIf.getThenStatement();

        // Each BLOCK_BEGIN successor is replaced by the node right after it, the first node inside
        // that branch.
        final List<ControlFlowNode> nextNodes = relationNode.next().stream()
                .filter(node -> node.getKind() == NodeKind.BLOCK_BEGIN)
                .map(node -> node.next().get(0))
                .collect(Collectors.toList());

        for (ControlFlowNode node : nextNodes) {
            // A try at the start of a branch is stepped into, keeping the first inner node whose
            // try body sits directly in the then block; the method returns on the first TRY node
            // it meets, with that match or null.
            if (node.getKind() == NodeKind.TRY) {
                return node.next().stream()
                        .filter(n -> n.getKind() == NodeKind.BLOCK_BEGIN)
                        .map(n -> n.next().get(0))
                        .filter(n -> n.getStatement() != null)
                        .filter(n -> n.getStatement().getParent(CtTry.class).getBody() != null)
                        .filter(n -> n.getStatement().getParent(CtTry.class).getBody().getParent(CtBlock.class) == thenBranch)
                        .findFirst()
                        .orElse(null);
            } else {
                final ControlFlowNode thenNode = node;
                // A candidate counts only when its statement's nearest enclosing block is the then
                // statement itself, which tells the then side apart from the else side.
                if (node.getStatement() != null && node.getStatement().getParent(CtBlock.class) == thenBranch) {
                    return thenNode;
                }
            }
        }
        return null;
    }

    /**
     * Get node from "else" branch
     *
     * @param relationNode node label
     * @return node from "else" branch
     */
    @Nullable
    public static ControlFlowNode getNodeFromElseBranch(ControlFlowNode relationNode) {
        if (!(relationNode.getStatement().getParent() instanceof CtIf)) {
            return null;
        }

        final CtIf ctIf = (CtIf) relationNode.getStatement().getParent();
        final CtStatement elseBranch = ctIf.getElseStatement();

        // With no else, the node following the first CONVERGE successor is returned, or null when
        // there is none.
        if (elseBranch == null) {
            return relationNode.next().stream()
                    .filter(node -> node.getKind() == NodeKind.CONVERGE)
                    .map(node -> node.next().get(0))
                    .findFirst()
                    .orElse(null);
        }

        final List<ControlFlowNode> nextNodes = relationNode.next().stream()
                .filter(node -> node.getKind() == NodeKind.BLOCK_BEGIN)
                .map(node -> node.next().get(0))
                .collect(Collectors.toList());

        for (ControlFlowNode node : nextNodes) {
            final ControlFlowNode elseNode = node;
            // Same test as on the then side: the node's nearest enclosing block must be the else
            // statement itself.
            if (node.getStatement() != null && node.getStatement().getParent(CtBlock.class) == elseBranch) {
                return elseNode;
            }
        }

        return null;
    }
}
