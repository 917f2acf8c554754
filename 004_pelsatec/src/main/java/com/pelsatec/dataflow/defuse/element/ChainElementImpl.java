/*
 * Wraps one control-flow node and answers def-use questions about its statement by scanning the
 * statement's AST with anonymous Spoon scanners. getVariableUsages collects each read or write
 * access whose parsed variable equals the given owner, including every target along a field-access
 * chain. getDefiningVariables collects the reads that feed a definition: reads on the right side
 * of assignments to the owner, reads in local-variable initializers, a for-each iterable read, and
 * the target of compound assignments to the owner. Both build a new list on each call, and a node
 * without a statement gives an empty list.
 */
package com.pelsatec.dataflow.defuse.element;

import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;

import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NodeKind;

import java.util.ArrayList;
import java.util.List;

import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.visitor.CtScanner;

public class ChainElementImpl implements ChainElement {
    /**
     * The wrapped node; its statement is the root of both scans below.
     */
    private final ControlFlowNode controlFlowNode;

    protected ChainElementImpl(ControlFlowNode node) {
        controlFlowNode = node;
    }

    public CtElement getElement() {
        return controlFlowNode.getStatement();
    }

    @Override
    public ControlFlowNode getNode() {
        return controlFlowNode;
    }

    public String toString() {
        return getNode().toString();
    }

    /**
     * Get variable usage
     *
     * @param owner variable
     * @return usage element's
     */
    @Override
    public List<CtVariableAccess<?>> getVariableUsages(Variable owner) {
        final var res = new ArrayList<CtVariableAccess<?>>();

        // The access visitors are overridden without calling the default traversal, so a field
        // access's target is not scanned automatically and visitFieldAccess walks it by hand.
        new CtScanner() {

            @Override
            public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
                visitVariableAccess(variableRead);
            }

            @Override
            public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
                visitFieldAccess(fieldRead);
            }

            @Override
            public <T> void visitCtVariableWrite(CtVariableWrite<T> w) {
                visitVariableAccess(w);
            }

            @Override
            public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
                visitFieldAccess(fieldWrite);
            }

            // Walks the target chain from the outside in: for p.a.b it checks b, then a, then p; a
            // target that is not an access, such as a call in getP().a, is handed back to the
            // scanner so accesses inside it are still found.
            private void visitFieldAccess(CtFieldAccess<?> fieldAccess) {
                visitVariableAccess(fieldAccess);

                CtExpression<?> expr = fieldAccess.getTarget();
                while (expr instanceof CtFieldAccess) {
                    visitVariableAccess((CtVariableAccess<?>) expr);
                    expr = ((CtFieldAccess<?>) expr).getTarget();
                }

                if (expr instanceof CtVariableAccess) {
                    visitVariableAccess((CtVariableAccess<?>) expr);
                } else {
                    scan(expr);
                }
            }

            // Two accesses match when parseFromAst turns them into equal Variable objects, not
            // when they are the same AST node.
            private void visitVariableAccess(CtVariableAccess<?> variableAccess) {
                if (owner.equals(VariableFactory.parseFromAst(variableAccess))) {
                    res.add(variableAccess);
                }
            }
        }.scan(getElement());
        return res;
    }

    /**
     * Get variable defining
     *
     * @param owner variable
     * @return defining element
     */
    public List<CtVariableAccess<?>> getDefiningVariables(Variable owner) {
        final var res = new ArrayList<CtVariableAccess<?>>();

        new CtScanner() {
            // True only while a defining right side or initializer is being scanned; the read
            // visitors record an access only while it is set, and it is reset to false afterwards.
            boolean isInTargetOwnerAssignment = false;

            @SuppressWarnings("RedundantIfStatement")
            private CtVariableAccess<?> getVariableAccess(final CtAssignment<?, ?> ass) {
                // Array element stores count as defining the array: for arr[i][j] = v the loop
                // strips both indexes down to arr, and any other kind of target gives null.
                CtElement left = ass.getAssigned();
                while (left instanceof CtArrayAccess) {
                    left = ((CtArrayAccess<?, ?>) left).getTarget();
                }

                if (left instanceof CtVariableAccess) {
                    return (CtVariableAccess<?>) left;
                }

                return null;
            }

            @Override
            public <T, A extends T> void visitCtAssignment(CtAssignment<T, A> assignement) {
                // This override never calls the default traversal, so an assignment to another
                // variable contributes nothing, not even reads nested inside it.
                final var variable = VariableFactory.parseFromAst(getVariableAccess(assignement));

                if (owner.equals(variable)) {
                    isInTargetOwnerAssignment = true;
                    // Only the right side is scanned, so index reads on the left, such as i in
                    // arr[i] = v, are not collected.
                    scan(assignement.getAssignment());
                    isInTargetOwnerAssignment = false;
                }
            }

            @Override
            public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
                if (isInTargetOwnerAssignment) {
                    res.add(variableRead);
                }
            }

            @Override
            public <T> void visitCtFieldRead(final CtFieldRead<T> fieldRead) {
                if (isInTargetOwnerAssignment) {
                    res.add(fieldRead);
                }
            }

            @Override
            public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
                // In for (x : list) the declared x has the loop as its parent, and list is
                // recorded when it is a plain variable read; any other declaration has its
                // initializer scanned with the flag on, so y in int x = y + 1 is recorded.
                final CtElement parent = localVariable.getParent();
                if (parent instanceof CtForEach) {
                    final CtExpression<?> exp = ((CtForEach) parent).getExpression();
                    if (exp instanceof CtVariableRead) {
                        res.add((CtVariableRead<?>) exp);
                    }
                } else {
                    isInTargetOwnerAssignment = true;
                    scan(localVariable.getDefaultExpression());
                    isInTargetOwnerAssignment = false;
                }
            }

            @Override
            public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> assignment) {
                // The scanner dispatches compound assignments here, not to visitCtAssignment, so
                // that logic is reused first to record reads on the right side; then, because x +=
                // y also reads x, the owner's own access is added when its reference sits inside
                // an access node.
                visitCtAssignment(assignment);

                final var variable = VariableFactory.parseFromAst(getVariableAccess(assignment));

                if (owner.equals(variable)) {
                    if (variable.getReference().getParent() instanceof CtVariableAccess<?>) {
                        res.add((CtVariableAccess<?>) variable.getReference().getParent());
                    }
                }
            }
        }.scan(getElement());
        return res;
    }

    @Override
    public boolean isBegin() {
        return controlFlowNode.getKind() == NodeKind.BEGIN;
    }
}
