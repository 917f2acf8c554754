/*
 * Call graph stored as a JGraphT directed pseudograph whose vertices are MethodSignature values
 * and whose edges are SimpleEdge.Call, so self-calls and repeated calls between the same pair are
 * both kept. Lookups by Spoon element first convert the element to a signature, then follow
 * incoming or outgoing edges. Each neighbouring signature is resolved back to executables by
 * searching the model from the element's root package. Edge queries for an unknown vertex return
 * an empty set instead of failing.
 */
package com.pelsatec.callgraph.graph;

import com.pelsatec.callgraph.util.MethodSignature;
import com.pelsatec.callgraph.util.SimpleEdge;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.graph.DirectedPseudograph;

import spoon.reflect.CtModelImpl;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtPackage;
import spoon.reflect.declaration.CtType;

/**
 * Realization of CallGraph interface
 */
public class CallGraphImpl extends DirectedPseudograph<MethodSignature, SimpleEdge.Call> implements CallGraph {
    public CallGraphImpl() {
        super(SimpleEdge.Call.class);
    }

    /**
     * Only invocations and executables are accepted; any other element, or one whose signature
     * cannot be formed, raises IllegalArgumentException.
     */
    private MethodSignature createSignature(CtElement el) {
        MethodSignature signature = el instanceof CtInvocation
              ? MethodSignature.of((CtInvocation<?>) el)
              : (el instanceof CtExecutable
                  ? MethodSignature.of((CtExecutable<?>)el)
                  : null);
        if (signature == null) {
            throw new IllegalArgumentException("el must be either CtInvocation or CtExecutable");
        }
        return signature;
    }

    private Set<CtExecutable<?>> getCallers(CtElement el) {
        MethodSignature signature = createSignature(el);
        if(!containsVertex(signature)) {
            // An element whose signature never became a vertex has no callers.
            return Set.of();
        }
        Set<SimpleEdge.Call> incomingEdges = incomingEdgesOf(signature);
        // If the element has no root-package ancestor this is null, and every neighbour then
        // resolves to no executables.
        CtPackage rootPackage = el.getParent(CtModelImpl.CtRootPackage.class);
        // The set is identity-based, so distinct model elements are all kept even if they compare
        // equal, and the same element reached through several parallel edges appears once.
        Set<CtExecutable<?>> executableSet = Collections.newSetFromMap(new IdentityHashMap<>());
        incomingEdges.forEach(e -> collectExecutablesFromClass(e.getSourceNode(), rootPackage, executableSet));
        return executableSet;
    }

    @Override
    public Set<CtExecutable<?>> getCallers(CtInvocation<?> invocation) {
        return getCallers((CtElement) invocation);
    }

    @Override
    public Set<CtExecutable<?>> getCallers(CtExecutable<?> executable) {
        return getCallers((CtElement) executable);
    }

    private Set<CtExecutable<?>> getCalls(CtElement el) {
        MethodSignature signature = createSignature(el);
        if(!containsVertex(signature)) {
            return Set.of();
        }
        Set<SimpleEdge.Call> outgoingEdges = outgoingEdgesOf(signature);
        CtPackage rootPackage = el.getParent(CtModelImpl.CtRootPackage.class);
        Set<CtExecutable<?>> executableSet = Collections.newSetFromMap(new IdentityHashMap<>());
        outgoingEdges.forEach(e -> collectExecutablesFromClass(e.getTargetNode(), rootPackage, executableSet));
        return executableSet;
    }

    @Override
    public Set<CtExecutable<?>> getCalls(CtInvocation<?> invocation) {
        return getCalls((CtElement) invocation);
    }

    @Override
    public Set<CtExecutable<?>> getCalls(CtExecutable<?> executable) {
        return getCalls((CtElement) executable);
    }

    @Override
    public Set<SimpleEdge.Call> getEdgesBetween(MethodSignature source, MethodSignature target) {
        // JGraphT returns null when either vertex is absent; that case becomes an empty set.
        Set<SimpleEdge.Call> edges = getAllEdges(source, target);
        return edges != null ? edges : Set.of();
    }

    @Override
    public Set<SimpleEdge.Call> getOutgoingEdges(MethodSignature source) {
        return containsVertex(source) ? outgoingEdgesOf(source) : Set.of();
    }

    @Override
    public Set<SimpleEdge.Call> getIncomingEdges(MethodSignature source) {
        return containsVertex(source) ? incomingEdgesOf(source) : Set.of();
    }

    /**
     * Adds every executable member of the type named by the signature's qualified name whose own
     * signature equals the given one; if that type cannot be found, nothing is added.
     */
    private void collectExecutablesFromClass(MethodSignature methodSignature, CtPackage rootPackage, Set<CtExecutable<?>> executableSet) {
        CtType<?> ctClass = getTypeFromFullName(methodSignature.getQualifiedName(), rootPackage);
        if (ctClass == null) {
            return;
        }
        executableSet.addAll(ctClass.getTypeMembers()
                .stream()
                .filter(m -> m instanceof CtExecutable)
                .map(m -> (CtExecutable<?>) m)
                .filter(e -> methodSignature.equals(MethodSignature.of(e)))
                .collect(Collectors.toList()));
    }

    private CtType<?> getTypeFromFullName(String name, CtPackage rootPackage) {
        // The qualified name is read as packages separated by dots with the type as the last
        // segment. For example, a.b.Outer$Inner walks package a then b, looks up Outer there, then
        // Inner among Outer's member types.
        String[] packs = name.split("\\.");
        CtPackage ctPackage = rootPackage;
        for (int i = 0; i < packs.length - 1; i++) {
            if (ctPackage != null) {
                ctPackage = ctPackage.getPackage(packs[i]);
            }
        }
        // A missing package at any depth, or a null root, ends here with null.
        if (ctPackage == null) {
            return null;
        }
        // Nested types are separated by '$'
        String[] typeName = packs[packs.length - 1].split("\\$");
        CtType<?> ctType = ctPackage.getType(typeName[0]);
        if (ctType == null) {
            return null;
        }
        for (int i = 1; i < typeName.length; i++) {
            String type = typeName[i];
            Optional<?> optional = ctType.getTypeMembers().stream()
                    .filter(x -> x instanceof CtType)
                    .map(x -> (CtType<?>) x)
                    .filter(x -> x.getSimpleName().equals(type)).findAny();
            if (optional.isPresent()) {
                ctType = (CtType<?>) optional.get();
            }
        }
        return ctType;
    }
}
