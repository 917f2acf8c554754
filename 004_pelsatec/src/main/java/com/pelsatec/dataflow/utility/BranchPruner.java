/*
 * Filters a control-flow node's outgoing edges down to those that can run when a condition
 * evaluates to a given value. aliveEdges finds the if, conditional or loop that owns the
 * condition. It keeps edges into catch or finally blocks outside that owner unconditionally. The
 * remaining edges are labelled TRUE, FALSE or UNKNOWN by where their target statement sits, and
 * only edges matching the value or still UNKNOWN are kept. The graph is consulted only to step
 * past join and block-start nodes.
 */
package com.pelsatec.dataflow.utility;

import fr.inria.controlflow.ControlFlowEdge;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NodeKind;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtTry;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

public class BranchPruner {
    /**
     * TRUE marks an edge into a then-branch or loop, FALSE an edge into an else-branch or out of a
     * loop, and UNKNOWN an edge whose side could not be determined.
     */
    public enum Branch {
        TRUE,
        FALSE,
        UNKNOWN
    }

    private final ControlFlowGraph graph;

    public BranchPruner(ControlFlowGraph graph) {
        this.graph = graph;
    }

    /**
     * When no owning if, conditional or loop is found, the input set itself is returned unchanged.
     * Otherwise a new insertion-ordered set is returned, with exceptional edges ahead of the
     * branch edges.
     */
    public Set<ControlFlowEdge> aliveEdges(CtElement cond, Set<ControlFlowEdge> out, boolean value) {
        CtElement owner = ownerOf(cond);
        if (owner == null) {
            return out;
        }

        LinkedHashSet<ControlFlowEdge> alive = new LinkedHashSet<>();
        ArrayList<ControlFlowEdge> branch = new ArrayList<>();
        for (ControlFlowEdge e : out) {
            CtElement s = e.getTargetNode().getStatement();
            if (isExceptional(owner, s)) {
                alive.add(e);
            } else {
                branch.add(e);
            }
        }

        Map<ControlFlowEdge, Branch> res = resolve(owner, branch);

        for (ControlFlowEdge e : branch) {
            Branch kind = res.get(e);
            // UNKNOWN edges survive for either value, so with value false an if's FALSE and
            // UNKNOWN edges are kept and only the TRUE edge is dropped.
            if (kind == Branch.UNKNOWN || (kind == Branch.TRUE) == value) {
                alive.add(e);
            }
        }
        return alive;
    }

    private Map<ControlFlowEdge, Branch> resolve(CtElement owner, List<ControlFlowEdge> edges) {
        // Edges are keyed by reference, so two distinct edge objects that compare equal still get
        // separate labels.
        IdentityHashMap<ControlFlowEdge, Branch> res = new IdentityHashMap<>();
        for (ControlFlowEdge e : edges) {
            ControlFlowNode target = e.getTargetNode();
            // Only one hop is taken, through the first outgoing edge. A join or block-start node
            // with no outgoing edges makes get(0) throw IndexOutOfBoundsException.
            if (target.getKind() == NodeKind.CONVERGE || target.getKind() == NodeKind.BLOCK_BEGIN) {
                target = new ArrayList<>(graph.outgoingEdgesOf(target)).get(0).getTargetNode();
            }

            CtElement s = target.getStatement();
            res.put(e, classify(owner, s));
        }

        // With exactly two edges, one label fixes the other. For an if without an else, the
        // then-edge is TRUE and the fall-through edge is UNKNOWN, so the fall-through becomes
        // FALSE. Two equal labels cannot be told apart, so both become UNKNOWN and neither edge is
        // pruned.
        if (edges.size() == 2) {
            ControlFlowEdge a = edges.get(0);
            ControlFlowEdge b = edges.get(1);
            Branch ba = res.get(a);
            Branch bb = res.get(b);
            if (ba == Branch.UNKNOWN && bb != Branch.UNKNOWN) {
                res.put(a, opposite(bb));
            } else if (bb == Branch.UNKNOWN && ba != Branch.UNKNOWN) {
                res.put(b, opposite(ba));
            } else if (ba == bb) {
                res.put(a, Branch.UNKNOWN);
                res.put(b, Branch.UNKNOWN);
            }
        }
        return res;
    }

    private static Branch opposite(Branch b) {
        return b == Branch.TRUE ? Branch.FALSE : b == Branch.FALSE ? Branch.TRUE : Branch.UNKNOWN;
    }

    /**
     * For a loop, a target anywhere within the loop element counts as TRUE and anything outside
     * counts as FALSE. For an if or conditional, a target outside both branches stays UNKNOWN.
     */
    private static Branch classify(CtElement owner, @Nullable CtElement target) {
        if (target == null) {
            return Branch.UNKNOWN;
        }
        if (owner instanceof CtIf ifs) {
            if (isInside(target, ifs.getThenStatement())) {
                return Branch.TRUE;
            } else if (isInside(target, ifs.getElseStatement())) {
                return Branch.FALSE;
            }
        } else if (owner instanceof CtConditional<?> c) {
            if (isInside(target, c.getThenExpression())) {
                return Branch.TRUE;
            } else if (isInside(target, c.getElseExpression())) {
                return Branch.FALSE;
            }
        } else if (owner instanceof CtLoop) {
            return isInside(target, owner) ? Branch.TRUE : Branch.FALSE;
        }
        return Branch.UNKNOWN;
    }

    /**
     * Climbs from the condition until it reaches an if or conditional whose condition is the
     * current child, or a loop whose body does not contain the current child. The loop case
     * therefore also covers a for loop's init and update parts. Returns null when the climb finds
     * no such ancestor before reaching an element whose parent is uninitialized.
     */
    private static @Nullable CtElement ownerOf(CtElement condition) {
        if (condition instanceof CtIf || condition instanceof CtLoop || condition instanceof CtConditional) {
            return condition;
        }
        CtElement child = condition;
        while (child.isParentInitialized()) {
            CtElement parent = child.getParent();
            if (parent instanceof CtIf i && i.getCondition() == child) {
                return i;
            }
            if (parent instanceof CtConditional<?> c && c.getCondition() == child) {
                return c;
            }
            if (parent instanceof CtLoop l && !isInside(child, l.getBody())) {
                return l;
            }
            child = parent;
        }
        return null;
    }

    /**
     * True when the target lies in a catch clause or finally block that does not contain the
     * owner. Handlers that enclose the owner itself do not count. A null target gives false.
     */
    private static boolean isExceptional(CtElement owner, @Nullable CtElement target) {
        CtElement child = target;
        while (child != null) {
            CtElement parent = child.getParent();
            if (child instanceof CtCatch && !isInside(owner, child)) {
                return true;
            }
            if (parent instanceof CtTry t && t.getFinalizer() == child) {
                if (!isInside(owner, child)) {
                    return true;
                }
            }
            child = parent;
        }
        return false;
    }

    /**
     * An element counts as inside itself. The climb stops at the first executable, so a method or
     * lambda is never matched as an ancestor, even when it is the ancestor passed in.
     */
    private static boolean isInside(CtElement element, @Nullable CtElement ancestor) {
        if (ancestor == null) {
            return false;
        } else if (element == null) {
            throw new IllegalArgumentException("element is null");
        }

        for (CtElement el = element; el != null; el = el.getParent()) {
            if (el instanceof CtExecutable<?>) {
                return false;
            }

            if (el == ancestor) {
                return true;
            }
        }

        return false;
    }
}
