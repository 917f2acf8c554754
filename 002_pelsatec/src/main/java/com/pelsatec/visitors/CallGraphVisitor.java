/*
 * Builds a dependency graph over Spoon declarations and orders a given set of members so that
 * called methods and accessed fields come before the code that uses them. build clears old state
 * and scans each member; nesting adds an edge from an enclosing declaration to each declaration
 * inside it, and each call or field access adds an edge from the used declaration to the current
 * one. It then repeatedly takes nodes with no remaining predecessors (Kahn's algorithm). Used
 * declarations outside the given set are gathered as external members, and the getters read the
 * results of the last build.
 */
package com.pelsatec.visitors;

import com.google.common.base.Equivalence;
import com.google.common.graph.ElementOrder;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.pelsatec.dataflow.DataFlow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.visitor.CtScanner;

/**
 * Построение графа вызовов для обхода дерева
 */
public class CallGraphVisitor extends CtScanner {
    private static final Logger logger = LoggerFactory.getLogger(CallGraphVisitor.class);
    /**
     * Edges point from a dependency to its user and from an enclosing declaration to a nested one;
     * Guava's default forbids self-loops, and insertion order makes the first search for free
     * nodes follow discovery order.
     */
    private final MutableGraph<CtElement> callGraph;
    /**
     * Innermost class, enum, interface, constructor, initializer block, method or field being
     * scanned; null outside all of them, in which case calls and variable accesses are ignored
     * together with their subtrees.
     */
    private CtElement currentExecutable = null;
    private final List<CtElement> sorted = new ArrayList<>();
    private final List<CtElement> endNodes = new ArrayList<>();
    /**
     * Identity wrappers keep distinct elements apart even when equals treats them as equal; the
     * set keeps input order and, once sorting ends, holds only members that never became free.
     */
    private final Set<Equivalence.Wrapper<? extends CtElement>> membersToSort = new LinkedHashSet<>();
    private final Set<Equivalence.Wrapper<? extends CtElement>> externalMembers = new LinkedHashSet<>();

    public CallGraphVisitor() {
        callGraph = GraphBuilder
                .directed()
                .nodeOrder(ElementOrder.insertion())
                .build();
    }

    /**
     * Saving and restoring the previous element links nested declarations to their direct parent
     * and lets later siblings link to that same parent; a top-level element only becomes a node.
     */
    private <T extends CtElement> void visitElement(T e, Consumer<T> fn) {
        CtElement oldMethod = this.currentExecutable;
        this.currentExecutable = e;
        if (oldMethod != null) {
            callGraph.putEdge(oldMethod, e);
        } else {
            callGraph.addNode(e);
        }
        fn.accept(e);
        this.currentExecutable = oldMethod;
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
        visitElement(ctClass, element -> super.visitCtClass(element));
    }

    @Override
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
        visitElement(ctEnum, element -> super.visitCtEnum(element));
    }

    @Override
    public <T> void visitCtInterface(CtInterface<T> intrface) {
        visitElement(intrface, element -> super.visitCtInterface(element));
    }

    @Override
    public <T> void visitCtConstructor(CtConstructor<T> c) {
        visitElement(c, element -> super.visitCtConstructor(element));
    }

    @Override
    public void visitCtAnonymousExecutable(CtAnonymousExecutable anonymousExec) {
        visitElement(anonymousExec, element -> super.visitCtAnonymousExecutable(element));
    }

    @Override
    public <T> void visitCtMethod(CtMethod<T> m) {
        visitElement(m, element -> super.visitCtMethod(element));
    }

    @Override
    public <T> void visitCtField(CtField<T> f) {
        visitElement(f, element -> super.visitCtField(element));
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> ctConstructorCall) {
        // Outside any declaration there is no node to link to, so the call and its children are
        // skipped.
        if (this.currentExecutable == null) {
            return;
        }
        visitInvocation(ctConstructorCall);
        super.visitCtConstructorCall(ctConstructorCall);
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        if (this.currentExecutable == null) {
            return;
        }
        visitInvocation(invocation);
        super.visitCtInvocation(invocation);
    }

    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
        if (this.currentExecutable == null) {
            return;
        }
        visitVariable(variableRead);
        super.visitCtVariableRead(variableRead);
    }

    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
        if (this.currentExecutable == null) {
            return;
        }
        visitVariable(variableWrite);
        super.visitCtVariableWrite(variableWrite);
    }

    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
        if (this.currentExecutable == null) {
            return;
        }
        visitVariable(fieldRead);
        super.visitCtFieldRead(fieldRead);
    }

    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
        if (this.currentExecutable == null) {
            return;
        }
        visitVariable(fieldWrite);
        super.visitCtFieldWrite(fieldWrite);
    }

    private Equivalence.Wrapper<? extends CtElement> wrap(CtElement e) {
        return Equivalence.identity().wrap(e);
    }

    private <T> void visitInvocation(CtAbstractInvocation<T> invocation) {
        try {
            CtExecutable<T> declaration = invocation.getExecutable().getDeclaration();
            // A recursive call would form a self-loop, which this graph rejects, so the caller's
            // own declaration is skipped; a null declaration adds nothing.
            if (declaration != null && declaration != this.currentExecutable) {
                callGraph.putEdge(declaration, this.currentExecutable);
                // membersToSort is already filled while scanning runs, so only declarations
                // outside the sorted set that pass canUseInterproceduralAnalysis become external.
                if (!membersToSort.contains(wrap(declaration)) && DataFlow.canUseInterproceduralAnalysis(declaration)) {
                    externalMembers.add(wrap(declaration));
                }
            }
        } catch (Exception e) {
            logger.warn("Some exception in " + this.getClass().getName() + " in private method visitInvocation", e);
        }
    }

    private <T> void visitVariable(CtVariableAccess<T> variableRead) {
        try {
            CtVariable<T> declaration = variableRead.getVariable().getDeclaration();
            // Only field declarations count; local variables and parameters add no edge.
            if (declaration instanceof CtField && declaration != this.currentExecutable) {
                callGraph.putEdge(declaration, this.currentExecutable);
                if (!membersToSort.contains(wrap(declaration))
                        && DataFlow.canUseInterproceduralAnalysis((CtField) declaration)) {
                    externalMembers.add(wrap(declaration));
                }
            }
        } catch (Exception e) {
            logger.warn("Some exception in " + this.getClass().getName() + " in private method visitVariable", e);
        }
    }

    public void build(@NotNull Stream<? extends CtElement> elements) {
        this.currentExecutable = null;
        // Nodes are removed from a copy, because removing while iterating the live node view would
        // fail.
        for (CtElement node : new ArrayList<>(callGraph.nodes())) {
            try {
                callGraph.removeNode(node);
            } catch (IllegalStateException | NullPointerException e) {
                logger.warn("Cannot remove node from CallGraph", e);
            }
        }
        sorted.clear();
        endNodes.clear();
        externalMembers.clear();
        membersToSort.clear();
        // Filled before scanning so the visit methods can tell members from external declarations;
        // the same element given twice is kept once.
        elements.map(this::wrap).forEachOrdered(membersToSort::add);
        membersToSort.stream().map(Equivalence.Wrapper::get).forEach(this::scan);
        // e.g. class C with methods m and n, where m calls n, gives edges C→m, C→n and n→m, so
        // only C starts here; removing C frees n and removing n frees m, which yields C, n, m if
        // all three were given.
        callGraph.nodes().stream().filter(n -> callGraph.predecessors(n).isEmpty()).forEachOrdered(endNodes::add);
        while (!endNodes.isEmpty()) {
            final CtElement n = endNodes.remove(endNodes.size() - 1);
            // Nodes outside membersToSort, such as external callees, still release their
            // successors but are not emitted.
            if (membersToSort.remove(wrap(n))) {
                sorted.add(n);
            }
            Set<CtElement> nodeSuccessors;
            try {
                nodeSuccessors = callGraph.successors(n);
            } catch (IllegalArgumentException e) {
                nodeSuccessors = null;
                logger.warn("Cannot get successors for node in " + this.getClass().getName(), e);
            }
            if (nodeSuccessors != null) {
                for (final CtElement m : new ArrayList<>(nodeSuccessors)) {
                    // Edges are deleted as they are used, so after build the graph keeps only
                    // edges among nodes never freed, and build must run again before the graph is
                    // reused.
                    callGraph.removeEdge(n, m);
                    if (callGraph.predecessors(m).isEmpty()) {
                        endNodes.add(m);
                    }
                }
            }
        }
        // Leftover members lie on or behind a cycle, e.g. a and b calling each other; they are
        // appended in input order.
        membersToSort.forEach(e -> sorted.add(e.get()));
    }

    public List<CtElement> getSorted() {
        return new ArrayList<>(sorted);
    }

    @NotNull
    public List<CtElement> getExternalMembers() {
        return externalMembers.stream().map(Equivalence.Wrapper::get).collect(Collectors.toList());
    }
}
