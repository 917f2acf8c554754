/*
 * JGraphT directed pseudograph with MethodSignature vertices and call edges, so recursion forms
 * self-loops and repeated call sites form parallel edges. Caller and callee queries turn a Spoon
 * element into a signature and follow incoming or outgoing edges. Each neighbouring signature is
 * then mapped back to executables by resolving its type name under the queried element's root
 * package and matching method name and parameter simple names. Queries on signatures that are not
 * in the graph return empty sets rather than throwing, so results stay empty until
 * CallGraphBuilder has added vertices.
 */
package com.pelsatec.dataflow.call;

import com.pelsatec.dataflow.graph.SimpleEdge;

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
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.reference.CtTypeReference;

public class CallGraphImpl extends DirectedPseudograph<MethodSignature, SimpleEdge.Call> implements CallGraph {
  public CallGraphImpl() {
    super(SimpleEdge.Call.class);
  }

  /**
   * Throws for other element kinds, and also when MethodSignature.of returns null, since that case
   * is not told apart here.
   */
  private MethodSignature createSignature(CtElement el) {
    MethodSignature signature = el instanceof CtInvocation ? MethodSignature.of((CtInvocation<?>) el) :
        el instanceof CtExecutable ? MethodSignature.of((CtExecutable<?>) el) :
                                  null;
    if (signature == null) {
      throw new IllegalArgumentException("el must be either CtInvocation or CtExecutable");
    }
    return signature;
  }

  private Set<CtExecutable<?>> getCallers(CtElement el) {
    MethodSignature signature = createSignature(el);
    // An unknown signature gives an immutable empty set, while a known one gives a new mutable
    // set.
    if (!containsVertex(signature)) {
      return Set.of();
    }
    Set<SimpleEdge.Call> incomingEdges = incomingEdgesOf(signature);
    // Resolution only sees types under the root package of the queried element's own model.
    CtPackage rootPackage = el.getParent(CtModelImpl.CtRootPackage.class);
    // Keyed by reference identity, so distinct executables that compare equal are both kept.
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

  /**
   * Mirror of getCallers that follows outgoing edges to their target signatures.
   */
  private Set<CtExecutable<?>> getCalls(CtElement el) {
    MethodSignature signature = createSignature(el);
    if (!containsVertex(signature)) {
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
    // JGraphT returns null here when either vertex is absent, which is mapped to an empty set.
    Set<SimpleEdge.Call> edges = getAllEdges(source, target);
    return edges != null ? edges : Set.of();
  }

  @Override
  public Set<SimpleEdge.Call> getOutgoingEdges(final MethodSignature source) {
    // The vertex check is needed because JGraphT throws IllegalArgumentException for a missing
    // vertex.
    return containsVertex(source) ? outgoingEdgesOf(source) : Set.of();
  }

  @Override
  public Set<SimpleEdge.Call> getIncomingEdges(final MethodSignature source) {
    return containsVertex(source) ? incomingEdgesOf(source) : Set.of();
  }

  /**
   * Only members declared directly in the resolved type are scanned, so inherited methods do not
   * match. If no type resolves, nothing is added.
   */
  private void collectExecutablesFromClass(MethodSignature methodSignature, CtPackage rootPackage, Set<CtExecutable<?>> executableSet) {
    CtType<?> ctClass = getTypeFromFullName(methodSignature.getQualifiedName(), rootPackage);
    if (ctClass == null) {
      return;
    }
    executableSet.addAll(ctClass.getTypeMembers().stream()
        .filter(x -> x instanceof CtExecutable)
        .map(x -> (CtExecutable<?>) x)
        .filter(x -> isExecutableOfSignature(x, methodSignature))
        .collect(Collectors.toList()));
  }

  /**
   * Compares simple names only, so parameters of types java.util.List and java.awt.List both read
   * "List" and match each other. Order and count must agree.
   */
  private boolean isExecutableOfSignature(CtExecutable<?> executable, MethodSignature signature) {
    return signature.getSimpleName().equals(executable.getSimpleName()) &&
            executable.getParameters().stream()
                .map(CtTypedElement::getType)
                .map(CtTypeReference::getSimpleName)
                .collect(Collectors.toList())
                .equals(signature.getParameters());
  }

  /**
   * Example: "com.x.Outer$Inner" splits into com, x and Outer$Inner. Packages com and x are looked
   * up from the root, then Outer, then Inner among Outer's members. Once a package is missing,
   * ctPackage stays null for the rest of the loop.
   */
  private CtType<?> getTypeFromFullName(String name, CtPackage rootPackage) {
    String[] packs = name.split("\\.");
    CtPackage ctPackage = rootPackage;

    for(int i = 0; i < packs.length - 1; i++) {
      if (ctPackage != null) {
        ctPackage = ctPackage.getPackage(packs[i]);
      }
    }
    if (ctPackage == null) {
      return null;
    }

    String[] typeName = packs[packs.length - 1].split("\\$");
    CtType<?> ctType = ctPackage.getType(typeName[0]);
    if (ctType == null) {
      return null;
    }
    // A nested name that is not found leaves ctType at the last type found, so it resolves to the
    // enclosing type.
    for(int i = 1; i < typeName.length; i++) {
      String type = typeName[i];
      Optional<?> optional = ctType.getTypeMembers().stream()
          .filter(x -> x instanceof CtType)
          .map(x -> (CtType<?>) x)
          .filter(x -> x.getSimpleName().equals(type))
          .findAny();
      if (optional.isPresent()) {
        ctType = (CtType<?>) optional.get();
      }
    }
    return ctType;
  }
}
