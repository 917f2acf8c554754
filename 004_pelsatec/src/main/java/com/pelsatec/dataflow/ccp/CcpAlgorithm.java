/*
 * Runs conditional constant propagation over a method's control-flow graph. Every edge starts out
 * unreachable except those leaving the entry node. The worklist algorithm then applies a transfer
 * function that evaluates each node against the current constant context and marks the edges that
 * can actually be taken as live. After the fixpoint, edges that are still unreachable, along with
 * targets left without incoming edges, are removed from the graph passed in. The per-node states
 * and that same graph are returned.
 */
package com.pelsatec.dataflow.ccp;

import com.pelsatec.dataflow.base.ConstantValue;
import com.pelsatec.dataflow.base.ContextState;
import com.pelsatec.dataflow.base.JavaLocalStore;
import com.pelsatec.dataflow.base.LocalStore;
import com.pelsatec.dataflow.base.TransferFunction;
import com.pelsatec.dataflow.base.WorklistAlgorithm;
import com.pelsatec.dataflow.base.WorklistStrategy;
import com.pelsatec.dataflow.utility.BranchPruner;

import fr.inria.controlflow.ControlFlowEdge;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NodeKind;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.CtAbstractSwitch;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtSwitchExpression;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.CtYieldStatement;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public class CcpAlgorithm {

  private static final Logger logger = LoggerFactory.getLogger(CcpAlgorithm.class);

  private CcpAlgorithm() {
  }

  public static CcpResult run(CtExecutable<?> method, ControlFlowGraph graph) {
    // Seeding only the entry's outgoing edges gives the worklist a starting point, and everything
    // else must be opened by the transfer function.
    LinkedHashSet<ControlFlowEdge> unreachable = new LinkedHashSet<>(graph.edgeSet());
    graph.outgoingEdgesOf(graph.getEntryNode()).forEach(unreachable::remove);

    // The worklist and the transfer function share this set. When the function removes an edge,
    // the worklist can follow that edge on later steps.
    CcpWorklist cfg = new CcpWorklist(graph, unreachable);

    // Parameter values are unknown at entry, so each one starts as nac.
    Map<LocalStore, ConstantValue<Object>> prepopulated = method.getParameters()
        .stream()
        .collect(Collectors.toMap(JavaLocalStore::of, x -> ConstantValue.nac()));

    TransferFunction<ConstantValue<Object>, ControlFlowNode> function;

    function = createFunction(graph, prepopulated, unreachable);

    WorklistStrategy<ConstantValue<Object>, ControlFlowNode, ControlFlowEdge, ControlFlowNode> strategy = new WorklistStrategy.NodeStorage<>(function, cfg);

    WorklistAlgorithm<ConstantValue<Object>, ControlFlowNode, ControlFlowEdge, ControlFlowNode> ccpAlgorithm =
        new WorklistAlgorithm<>(strategy);

    Map<ControlFlowNode, ContextState<ConstantValue<Object>>> map =
        ccpAlgorithm.run();

    // This mutates the caller's graph. A target vertex is dropped only once no incoming edge
    // remains, so a node joined by any live edge survives.
    unreachable.forEach(e -> {
      graph.removeEdge(e);
      ControlFlowNode target = e.getTargetNode();
      if (graph.containsVertex(target) && graph.incomingEdgesOf(target).isEmpty()) {
        graph.removeVertex(target);
      }
    });

    return new CcpResult(map, graph);
  }

  private static TransferFunction<ConstantValue<Object>, ControlFlowNode> createFunction(
      ControlFlowGraph graph,
      Map<LocalStore, ConstantValue<Object>> prepopulated,
      Set<ControlFlowEdge> unreachable) {
    // The pruner is built once over the full, unpruned graph and reused for every node.
    BranchPruner pruner = new BranchPruner(graph);
    return (ctx, node) -> {
      // The entry node and statement-end markers tagged with another node evaluate nothing. They
      // only adjust the context and open all of their successors.
      boolean isStatementEnd = node.getIsStatementEnd() && node.getTag() instanceof ControlFlowNode;
      if (node == graph.getEntryNode() || isStatementEnd) {
        ContextState<ConstantValue<Object>> context = ctx;
        if (node == graph.getEntryNode()) {
          context = ctx.update(prepopulated);
        } else if (isStatementEnd) {
          LocalStore store = null;
          if (node.getStatement() instanceof CtLocalVariable) {
            store = JavaLocalStore.of((CtLocalVariable<?>) node.getStatement());
          } else if (node.getStatement() instanceof CtAssignment
              && ((CtAssignment<?, ?>) node.getStatement()).getAssigned() instanceof CtVariableWrite) {
            CtVariableWrite<?> assigned = (CtVariableWrite<?>) ((CtAssignment<?, ?>) node.getStatement())
                .getAssigned();
            store = JavaLocalStore.of(assigned);
          }

          // Only a name missing from the context is set to nac, so an existing value for the
          // variable is kept.
          if (store != null && !context.contains(store)) {
            context = ctx.update(store, ConstantValue.nac());
          }
        } else {
          throw new IllegalStateException("This case is not implemented");
        }

        // Without this, the successors of these marker nodes would stay hidden from the worklist.
        graph.outgoingEdgesOf(node).forEach(unreachable::remove);
        return context;
      }

      PropagatingEvaluator evaluator = new PropagatingEvaluator(ctx);
      CtElement statement = node.getStatement();

      CtElement eval;
      // Evaluator failures are logged and treated as a non-literal result, so the node opens all
      // its edges instead of aborting the analysis.
      try {
        eval = evaluator.evaluate(statement);
      } catch (RuntimeException e) {
        logger.error("Spoon exception during CCP", e);
        eval = null;
      }

      // A non-constant result cannot decide a branch, so every successor becomes live.
      if (!(eval instanceof CtLiteral) || statement == null) {
        graph.outgoingEdgesOf(node).forEach(unreachable::remove);
        return evaluator.ctx();
      }

      Object literal = ((CtLiteral<?>) eval).getValue();

      Set<ControlFlowEdge> edges = graph.outgoingEdgesOf(node);

      // A constant yield inside a switch expression that initializes a local or is assigned to a
      // variable binds that variable to the constant. All outgoing edges still become live.
      if (statement instanceof CtYieldStatement) {
        CtSwitchExpression<?, ?> switchExpr = statement.getParent(CtSwitchExpression.class);

        if ((switchExpr.getParent() instanceof CtAssignment && ((CtAssignment<?, ?>) switchExpr.getParent())
            .getAssigned() instanceof CtVariableAccess)
            || switchExpr.getParent() instanceof CtLocalVariable) {

          CtVariable<?> left;
          if (switchExpr.getParent() instanceof CtLocalVariable) {
            left = (CtLocalVariable<?>) switchExpr.getParent();
          } else {
            // Any null step while resolving the assigned variable's declaration yields null, and
            // then no binding is made.
            left = Optional.of(((CtAssignment<?, ?>) switchExpr.getParent()).getAssigned())
                .map(CtVariableAccess.class::cast).map(CtVariableAccess::getVariable)
                .map(CtVariableReference::getDeclaration).orElse(null);
          }
          if (left != null) {
            evaluator.ctx(evaluator.ctx().update(JavaLocalStore.of(left), ConstantValue.of(literal)));
          }
        }

        edges.forEach(unreachable::remove);
      } else if (node.getKind() == NodeKind.BRANCH
          && statement.getParent() instanceof CtAbstractSwitch) {
        // With a constant selector, the label of each non-converge successor is evaluated, and
        // only the first edge whose literal equals the selector is opened. For example, selector 2
        // with cases 1, 2 and default opens only the edge to case 2.
        Optional<Pair<ControlFlowEdge, CtElement>> nonDefaultCase = edges.stream()
            .filter(x -> x.getTargetNode().getKind() != NodeKind.CONVERGE)
            .map(x -> Pair.of(x, evaluator.evaluate(x.getTargetNode().getStatement())))
            .filter(x -> x.getRight() instanceof CtLiteral)
            .filter(x -> ((CtLiteral<?>) x.getRight()).getValue().equals(literal))
            .findFirst();
        if (nonDefaultCase.isPresent()) {
          unreachable.remove(nonDefaultCase.get().getLeft());
        } else {
          // If no case matches, the converge edge (the fall-out path) and every successor whose
          // label is not a constant, such as the default branch, become live.
          edges.stream().filter(x -> x.getTargetNode().getKind() == NodeKind.CONVERGE
              || !(evaluator.evaluate(x.getTargetNode().getStatement()) instanceof CtLiteral))
              .forEach(unreachable::remove);
        }
      } else if (node.getKind() == NodeKind.BRANCH
          && (((CtLiteral<?>) eval).getValue() instanceof Boolean)) {
        // The pruner picks which outgoing edges can be taken for this boolean value of the
        // condition.
        Boolean condition = (Boolean) ((CtLiteral<?>) eval).getValue();
        pruner.aliveEdges(statement, edges, condition)
            .forEach(unreachable::remove);
      } else {
        // A constant-valued node that is not a branch does not choose a path, so all successors
        // are live.
        edges.forEach(unreachable::remove);
      }

      // This returns the evaluator's context, which includes any binding added for a yield.
      return evaluator.ctx();
    };
  }
}
