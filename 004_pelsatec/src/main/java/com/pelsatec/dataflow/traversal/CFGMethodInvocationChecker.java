/*
 * Decides whether every control-flow path that follows a resource-creating statement in a method
 * ends in a matching target call on that resource, or hands the resource on before the method
 * exits. The walk starts at the statement's node in the method's control flow graph and follows
 * single successors with a worklist. At each branch point it recurses into every successor with
 * its own copy of the tracked references, while all branches share one set of visited nodes.
 * Per-statement handlers track aliases, drop overwritten references, detect hand-offs (return,
 * field store, wrapping constructor, listed method) and descend into the graphs of called methods.
 * Each path adds CLOSE or NO_CLOSE to an EnumSet, and the public entry point answers true unless
 * NO_CLOSE was recorded.
 */
package com.pelsatec.dataflow.traversal;

import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.dataflow.graph.GraphUtils;
import com.pelsatec.dataflow.utility.InvocationWrapper;

import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NodeKind;
import fr.inria.controlflow.NotFoundException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCatchVariable;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSuperAccess;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.reference.CtVariableReference;

/**
 * Holds no per-call state besides the three injected collaborators, so one instance can check many
 * methods; all traversal state lives in the sets passed between calls.
 */
public class CFGMethodInvocationChecker {
    /**
     * Source of the control flow graphs for the analysed method and for any callee the analysis
     * descends into.
     */
    private final GraphModel graphModel;
    /**
     * Matchers for the target invocation; a call on a tracked reference that matches any of them
     * ends a path as CLOSE.
     */
    private final List<InvocationWrapper> invocationWrappers;
    // invocation name when variable pass on invocation
    private final List<InvocationWrapper> invocationsObjectsPass;

    /**
     * The two wrapper lists are kept as given and read on each check, so changes to them made by
     * the caller stay visible to later checks.
     */
    public CFGMethodInvocationChecker(GraphModel graphModel, List<InvocationWrapper> invocationWrappers,
                                      List<InvocationWrapper> invWhereObjectPass) {
        this.graphModel = graphModel;
        this.invocationWrappers = invocationWrappers;
        this.invocationsObjectsPass = invWhereObjectPass;
    }

    /**
     * Returns true when no path from the statement after initStatement reaches the method exit
     * while still holding the resource tracked by initElem; an unavailable graph or node also
     * yields true.
     */
    public boolean methodCallsFromAllControlFlowPaths(CtMethod<?> method, CtStatement initStatement, CtVariableReference<?> initElem) {
        // A method without a graph is counted as satisfied rather than as failing.
        ControlFlowGraph graph = graphModel.getControlGraph(method);
        if (graph == null) {
            return true;
        }
        // findNode signals a statement outside this graph by throwing, which is treated as nothing
        // to check.
        ControlFlowNode node;
        try {
            node = graph.findNode(initStatement);
        } catch (NotFoundException e) {
            // init element not from method
            return true;
        }
        // Starts with the declared variable only; aliases are added and overwritten names removed
        // as the walk goes.
        Set<CtVariableReference<?>> refsToTargetObject = new HashSet<>();
        refsToTargetObject.add(initElem);
        // With exactly one successor it is taken as is; otherwise the first successor that has a
        // statement and is not a catch variable is used, so exception-handler edges out of the
        // opening statement are not walked.
        List<ControlFlowNode> nextNodes = node.next();
        ControlFlowNode nextNode = nextNodes.size() == 1 ? nextNodes.get(0) :
                // the resource opening may lead to exception handlers; catch blocks are skipped,
                // the resource is expected to be closed in the finally block
                nextNodes.stream().filter(n -> n.getStatement() != null && !(n.getStatement() instanceof CtCatchVariable)).findFirst().orElse(null);
        // When every successor is a catch variable or has no statement, there is nothing to follow
        // and the check passes.
        if (nextNode == null) {
            return true;
        }
        // A fresh visited set is used per check, so repeated calls on one instance do not affect
        // each other.
        EnumSet<TraverseState> result = traverseLinearControlFlowPath(nextNode, new HashSet<>(), refsToTargetObject);
        // Passes even if some paths report CLOSE and none report NO_CLOSE; a path that stops
        // without reaching EXIT adds nothing and so does not fail the check.
        return !result.contains(TraverseState.NO_CLOSE);
    }

    /**
     * Collects the close states of all control flow paths starting from the given node
     */
    private EnumSet<TraverseState> traverseLinearControlFlowPath(ControlFlowNode startNode, Set<ControlFlowNode> visitedNodes,
                                                                 Set<CtVariableReference<?>> refsToTargetObject) {
        // Empty until a path ends; a caller may receive an empty set when every path stopped at an
        // already visited node or a node without successors.
        EnumSet<TraverseState> result = EnumSet.noneOf(TraverseState.class);
        Deque<ControlFlowNode> nextNodes = new ArrayDeque<>();
        nextNodes.add(startNode);
        while (!nextNodes.isEmpty()) {
            ControlFlowNode currentNode = nextNodes.pop();
            CtElement currentStatement = currentNode.getStatement();
            // visitedNodes is shared with sibling branches, so a node already walked from one
            // branch ends the later branch here without adding any state.
            if(visitedNodes.contains(currentNode)) continue;
            // Reaching the exit node means the path ran out without a target call or hand-off.
            if (currentNode.getKind() == NodeKind.EXIT) {
                if (!result.contains(TraverseState.CLOSE)) {
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;
            }
            // Only conditions that sit directly under an if are examined for null checks of the
            // resource.
            if (currentStatement instanceof CtBinaryOperator && currentStatement.getParent() instanceof CtIf) {
                CtBinaryOperator<?> binaryOp = (CtBinaryOperator<?>) currentStatement;
                ControlFlowNode nextNode = getNonNullBranch(binaryOp, refsToTargetObject, currentNode);
                // for a null check of the resource only the non-null branch is followed
                if (nextNode != null) {
                    // When the condition is a null check, the walk continues only on the branch
                    // where the resource is non-null, and the branch where it is null is never
                    // entered.
                    result.addAll(traverseLinearControlFlowPath(nextNode, visitedNodes, new HashSet<>(refsToTargetObject)));
                    return result;
                }
            } else if (currentStatement instanceof CtInvocation) {
                CtInvocation<?> invocation = (CtInvocation<?>) currentStatement;
                // handleInvocation may return null, which here means the path simply continues.
                TraverseState invocResult = handleInvocation(invocation, refsToTargetObject);
                if (invocResult == TraverseState.CLOSE) {
                    result.add(invocResult);
                    return result;
                }
            } else if (currentStatement instanceof CtReturn) {
                // returned value can be CtConstructorCall|CtVariableAccess|CtInvocation
                CtReturn<?> returnOp = (CtReturn<?>) currentStatement;
                TraverseState returnResult = handleReturnStatement(returnOp, refsToTargetObject);
                if (returnResult == TraverseState.CLOSE) {
                    result.add(returnResult);
                    return result;
                }
            } else if (currentStatement instanceof CtLocalVariable) {
                CtLocalVariable<?> localVariable = (CtLocalVariable<?>) currentStatement;
                // This call can add an alias to refsToTargetObject, which the following nodes of
                // this path then see.
                TraverseState localVariableResult = handleLocalVariable(localVariable, refsToTargetObject);
                if (localVariableResult == TraverseState.CLOSE) {
                    result.add(localVariableResult);
                    return result;
                }
            } else if (currentStatement instanceof CtAssignment) {
                CtAssignment<?,?> assignment = (CtAssignment<?, ?>) currentStatement;
                // Unlike the other handlers, a NO_CLOSE from an assignment also ends the path,
                // e.g. when the last tracked name is overwritten.
                TraverseState assignmentResult = handleAssignment(assignment, refsToTargetObject, result);
                if(assignmentResult != null) {
                    result.add(assignmentResult);
                    return result;
                }
            }
            // The node is marked only after its statement was handled, so a node handled in the
            // null-check case above is never marked visited.
            visitedNodes.add(currentNode);
            List<ControlFlowNode> nodesFromCurrent = currentNode.next();
            // At a fork each successor gets its own copy of the references, so an alias made on
            // one branch does not leak into another; after the loop the deque is empty and the
            // results are returned.
            if (nodesFromCurrent.size() > 1) {
                for (ControlFlowNode node : nodesFromCurrent) {
                    result.addAll(traverseLinearControlFlowPath(node, visitedNodes, new HashSet<>(refsToTargetObject)));
                }
            } else {
                // A node with no successors adds nothing, which ends this path without a state.
                nextNodes.addAll(nodesFromCurrent);
            }
        }
        // Reached when the worklist empties without an exit node, e.g. after a fork or at a
        // visited node.
        return result;
    }
    /**
     Return close from all possible control flow paths, using inter-procedural analyses.
     Analyse this invocation for calls this.someClose()|super.someClose() statement
     */
    private EnumSet<TraverseState> traverseThisInterProceduralControlFlowPath(ControlFlowNode startNode,
                                                                              Set<ControlFlowNode> visitedNodes) {
        // Walks a callee's body from its BEGIN node; there are no tracked references here, only
        // calls on this or super are checked.
        EnumSet<TraverseState> result = EnumSet.noneOf(TraverseState.class);
        Deque<ControlFlowNode> nextNodes = new ArrayDeque<>();
        nextNodes.add(startNode);
        while (!nextNodes.isEmpty()) {
            ControlFlowNode currentNode = nextNodes.pop();
            CtElement currentStatement = currentNode.getStatement();
            // Shares the visited set across branches in the same way as the main traversal.
            if(visitedNodes.contains(currentNode)) continue;
            if (currentNode.getKind() == NodeKind.EXIT) {
                if (!result.contains(TraverseState.CLOSE)) {
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;
            }
            // Any other statement kind, including conditions, is passed through without
            // inspection.
            if (currentStatement instanceof CtInvocation) {
                CtInvocation<?> invocation = (CtInvocation<?>) currentStatement;
                // Only calls made through this or super that match a target wrapper count, e.g.
                // this.close() inside a helper method.
                if ((invocation.getTarget() instanceof CtThisAccess || invocation.getTarget() instanceof CtSuperAccess) &&
                    hasTargetInvocation(invocation)) {
                    result.add(TraverseState.CLOSE);
                    return result;
                }
            }
            // Successor handling mirrors the main traversal: recursion at forks, the worklist for
            // single successors.
            visitedNodes.add(currentNode);
            List<ControlFlowNode> nodesFromCurrent = currentNode.next();
            if (nodesFromCurrent.size() > 1) {
                for (ControlFlowNode node : nodesFromCurrent) {
                    result.addAll(traverseThisInterProceduralControlFlowPath(node, visitedNodes));
                }
            } else {
                nextNodes.addAll(nodesFromCurrent);
            }
        }
        return result;
    }

    /**
     Return close from all possible control flow paths of a called method, using inter-procedural analyses.
     Analyse the method that received the resource as a parameter for target invocations on that parameter,
     passing it to another object, or assigning it to a field.
     */
    private EnumSet<TraverseState> traverseParamInterProceduralControlFlowPath(ControlFlowNode startNode,
                                                                               Set<ControlFlowNode> visitedNodes,
                                                                               Set<CtVariableReference<?>> refsToTargetObject) {
        // refsToTargetObject starts as the callee's parameters that received the resource, not the
        // caller's variables.
        EnumSet<TraverseState> result = EnumSet.noneOf(TraverseState.class);
        Deque<ControlFlowNode> nextNodes = new ArrayDeque<>();
        nextNodes.add(startNode);
        while (!nextNodes.isEmpty()) {
            ControlFlowNode currentNode = nextNodes.pop();
            CtElement currentStatement = currentNode.getStatement();
            if(visitedNodes.contains(currentNode)) continue;
            if (currentNode.getKind() == NodeKind.EXIT) {
                if (!result.contains(TraverseState.CLOSE)) {
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;
            }
            // Null checks on a parameter prune the null branch exactly as in the main traversal.
            if (currentStatement instanceof CtBinaryOperator && currentStatement.getParent() instanceof CtIf) {
                CtBinaryOperator<?> binaryOp = (CtBinaryOperator<?>) currentStatement;
                ControlFlowNode nextNode = getNonNullBranch(binaryOp, refsToTargetObject, currentNode);
                // for a null check of the resource only the non-null branch is followed
                if (nextNode != null) {
                    result.addAll(traverseParamInterProceduralControlFlowPath(nextNode, visitedNodes, new HashSet<>(refsToTargetObject)));
                    return result;
                }
            } else if (currentStatement instanceof CtInvocation) {
                CtInvocation<?> invocation = (CtInvocation<?>) currentStatement;
                // Only a direct target call on a tracked parameter counts; unlike
                // handleInvocation, calls that pass the parameter further are not followed into
                // other methods.
                if (invocation.getTarget() instanceof CtVariableAccess &&
                        refsToTargetObject.contains(getVariableFromExpression(invocation.getTarget())) &&
                        hasTargetInvocation(invocation)) {
                    result.add(TraverseState.CLOSE);
                    return result;
                }
            } else if (currentStatement instanceof CtAssignment &&  ((CtAssignment<?, ?>) currentStatement).getAssignment() instanceof CtVariableAccess &&
                    refsToTargetObject.contains(getVariableFromExpression(((CtAssignment<?, ?>) currentStatement).getAssignment()))
                    && ((CtAssignment<?, ?>) currentStatement).getAssigned() instanceof CtFieldWrite) {
                // Storing the tracked parameter into a field hands it to the object, which ends
                // the path as CLOSE.
                result.add(TraverseState.CLOSE);
                return result;
            } else if (currentStatement instanceof CtAssignment) {
                CtAssignment<?,?> assignment = (CtAssignment<?, ?>) currentStatement;
                TraverseState assignmentResult = handleAssignment(assignment, refsToTargetObject, result);
                if(assignmentResult == TraverseState.CLOSE) {
                    result.add(TraverseState.CLOSE);
                    return result;
                }
            } else if (currentStatement instanceof CtLocalVariable &&
                    ((CtLocalVariable<?>) currentStatement).getAssignment() instanceof CtConstructorCall) {
                // Only local variables initialised by a constructor are checked; aliases made
                // through a plain local variable are not added to the tracked set in this
                // traversal.
                CtConstructorCall<?> constructInvocation = (CtConstructorCall<?>) ((CtLocalVariable<?>) currentStatement).getAssignment();
                if(objectPassedOnAnotherObject(constructInvocation, refsToTargetObject)) {
                    result.add(TraverseState.CLOSE);
                    return result;
                }
            }
            visitedNodes.add(currentNode);
            List<ControlFlowNode> nodesFromCurrent = currentNode.next();
            if (nodesFromCurrent.size() > 1) {
                for (ControlFlowNode node : nodesFromCurrent) {
                    result.addAll(traverseParamInterProceduralControlFlowPath(node, visitedNodes, new HashSet<>(refsToTargetObject)));
                }
            } else {
                nextNodes.addAll(nodesFromCurrent);
            }
        }
        return result;
    }

    /**
     * Returns the successor on the side of the condition where a tracked reference is non-null, or
     * null when the condition is not such a null check.
     */
    @Nullable
    private ControlFlowNode getNonNullBranch(CtBinaryOperator<?> binaryOp,
                                          Set<CtVariableReference<?>> refsToTargetObject, ControlFlowNode currentNode) {
        ControlFlowNode nextNode = null;
        CtExpression<?> lhs = binaryOp.getLeftHandOperand();
        CtExpression<?> rhs = binaryOp.getRightHandOperand();
        // A null literal is recognised by a CtLiteral whose value is null.
        boolean isNullLiteralLeft = lhs instanceof CtLiteral && ((CtLiteral<?>) lhs).getValue() == null;
        boolean isNullLiteralRight = rhs instanceof CtLiteral && ((CtLiteral<?>) rhs).getValue() == null;
        // Only plain reads of a tracked variable count; a field access or method call compared
        // with null does not.
        boolean isVarReadLeft = lhs instanceof CtVariableRead && refsToTargetObject.contains(((CtVariableRead<?>) lhs).getVariable());
        boolean isVarReadRight = rhs instanceof CtVariableRead && refsToTargetObject.contains(((CtVariableRead<?>) rhs).getVariable());
        // check for 'x != null' or 'null != x' et cetera
        if ((isVarReadLeft && isNullLiteralRight) || isVarReadRight && isNullLiteralLeft ) {
            switch (binaryOp.getKind()) {
                // For r == null the non-null case is the else branch.
                case EQ:
                    nextNode = GraphUtils.getNodeFromElseBranch(currentNode);
                    break;
                // For r != null the non-null case is the then branch; any other operator leaves
                // nextNode null.
                case NE:
                    nextNode = GraphUtils.getNodeFromThenBranch(currentNode);
                    break;
                default:
                    break;
            }
        }
        return nextNode;
    }

    /**
     * Matches System.exit by simple name and the qualified name of the declaring type, so a call
     * that stops the program ends its path as CLOSE.
     */
    private boolean isExitMethod(CtInvocation<?> invocation) {
        return invocation.getExecutable().getSimpleName().equals("exit") &&
                invocation.getExecutable().getDeclaringType().getQualifiedName().equals("java.lang.System");
    }

    /**
     * Handles a call whose target is a tracked reference: returns CLOSE if the call itself matches
     * a target wrapper or the called method's body reaches a this or super target call on every
     * explored path, and null otherwise.
     */
    private TraverseState handleInvocationOnObject(CtInvocation<?> invocation) {
        if(hasTargetInvocation(invocation)) {
            return TraverseState.CLOSE;
        } else {
            // A null declaration or empty body gives null here, so the caller continues with the
            // argument check.
            CtExecutable<?> declaration = invocation.getExecutable().getExecutableDeclaration();
            if(declaration != null && declaration.getBody() != null && ! declaration.getBody().getStatements().isEmpty() ) {
                ControlFlowGraph cfg = graphModel.getControlGraph(declaration);
                // A callee with a body but no graph, or a graph with no BEGIN node, is counted as
                // CLOSE.
                if (cfg == null) {
                    return TraverseState.CLOSE;
                }
                List<ControlFlowNode> nodes = cfg.findNodesOfKind(NodeKind.BEGIN);
                if(nodes.isEmpty()) return TraverseState.CLOSE;
                ControlFlowNode firstNode = nodes.get(0);
                // for analysing this or super method call
                EnumSet<TraverseState> thisInterProceduralResult = traverseThisInterProceduralControlFlowPath(firstNode, new HashSet<>());
                // Only a result that is exactly {CLOSE} counts; a mix such as {CLOSE, NO_CLOSE} or
                // an empty set gives null.
                if (thisInterProceduralResult.size() == 1 && thisInterProceduralResult.contains(TraverseState.CLOSE)) {
                    return TraverseState.CLOSE;
                }
            }
        }
        return null;
    }

    /**
     * Returns the positions of arguments that read a tracked variable, e.g. foo(a, r, r) with r
     * tracked gives [1, 2]; other argument forms are ignored.
     */
    private List<Integer> getParamIndexesOnTargetObject(CtInvocation<?> invocation, Set<CtVariableReference<?>> refsToTargetObject) {
        List<Integer> numbersOfTargetParams = new ArrayList<>();
        for (int i = 0; i < invocation.getArguments().size(); i++) {
            if (invocation.getArguments().get(i) instanceof CtVariableAccess &&
                    refsToTargetObject.contains(getVariableFromExpression(invocation.getArguments().get(i)))) {
                numbersOfTargetParams.add(i);
            }
        }
        return numbersOfTargetParams;
    }

    /**
     * Decides whether passing the resource as an argument hands it over: by matching the call's
     * name against invocationsObjectsPass, or by walking the callee with the matching parameters
     * tracked.
     */
    @Nullable
    private TraverseState handleInterProcedural(CtInvocation<?> invocation, List<Integer> numbersOfTargetParams) {
        // A listed name is enough; the callee body is not inspected.
        if (hasSameSimpleName(invocation)) {
            return TraverseState.CLOSE;
        } else {
            // Any declaration that is not a CtMethod, such as a missing one, gives null and the
            // path continues.
            CtExecutable<?> method = invocation.getExecutable().getDeclaration();
            if (method instanceof CtMethod) {
                // Argument positions are mapped to parameter positions one to one, so a count
                // mismatch, as with a varargs call, is not mapped and is counted as CLOSE.
                if (method.getParameters().size() != invocation.getArguments().size()) {
                    return TraverseState.CLOSE;
                }
                // A callee without a graph or without a BEGIN node is counted as CLOSE, as in
                // handleInvocationOnObject.
                ControlFlowGraph cfg = graphModel.getControlGraph(method);
                if (cfg == null) {
                    return TraverseState.CLOSE;
                }
                List<ControlFlowNode> nodes = cfg.findNodesOfKind(NodeKind.BEGIN);
                if (nodes.isEmpty()) return TraverseState.CLOSE;
                ControlFlowNode firstNode = nodes.get(0);
                Set<CtVariableReference<?>> targetParams = new HashSet<>();
                // Each index from getParamIndexesOnTargetObject selects the parameter at the same
                // position, e.g. [1] tracks the second parameter.
                for(int numberOfParam : numbersOfTargetParams) {
                    targetParams.add(((CtParameter<?>) method.getParameters().get(numberOfParam)).getReference());
                }
                EnumSet<TraverseState> interProceduralResult =
                        traverseParamInterProceduralControlFlowPath(firstNode, new HashSet<>(), targetParams);
                // As with this-calls, the callee must yield exactly {CLOSE} for the hand-off to
                // count.
                if (interProceduralResult.size() == 1 && interProceduralResult.contains(TraverseState.CLOSE)) {
                    return TraverseState.CLOSE;
                }
            }
        }
        return null;
    }

    /**
     * Classifies a return statement: returning the resource or a wrapper around it passes it to
     * the caller, and a returned invocation is handled like any other call.
     */
    @Nullable
    private TraverseState handleReturnStatement(CtReturn<?> returnOp, Set<CtVariableReference<?>> refsToTargetObject) {
        CtExpression<?> returnExpression = returnOp.getReturnedExpression();
        // A constructor that does not wrap the resource falls through the two later checks and
        // gives null.
        if (returnExpression instanceof CtConstructorCall) {
            CtConstructorCall<?> constructInvocation = (CtConstructorCall<?>) returnExpression;
            if(objectPassedOnAnotherObject(constructInvocation, refsToTargetObject)) {
                return TraverseState.CLOSE;
            }
        }
        // Returning a tracked variable directly hands the resource to the caller.
        if( returnExpression instanceof CtVariableAccess &&
                refsToTargetObject.contains(getVariableFromExpression(returnExpression))) {
            return TraverseState.CLOSE;
        }
        // The result of handleInvocation is passed on as is, so null means the path continues.
        if (returnExpression instanceof CtInvocation) {
            return handleInvocation((CtInvocation<?>) returnExpression, refsToTargetObject);
        }
        return null;
    }

    /**
     * Handles a local variable declaration: an alias adds its reference to the set in place, a
     * call initialiser goes to handleInvocation, and a wrapping constructor gives CLOSE.
     */
    @Nullable
    private TraverseState handleLocalVariable(CtLocalVariable<?> localVariable, Set<CtVariableReference<?>> refsToTargetObject) {
        // Foo y = r with r tracked makes y tracked as well; no state is returned, so the walk
        // continues.
        if (localVariable.getAssignment() instanceof CtVariableAccess &&
                refsToTargetObject.contains(getVariableFromExpression(localVariable.getAssignment()))) {
            refsToTargetObject.add(localVariable.getReference());
        } else if (localVariable.getAssignment() instanceof CtInvocation) {
            // The resource may be closed or passed on inside the initialiser, e.g. Foo y =
            // helper(r).
            return handleInvocation((CtInvocation<?>) localVariable.getAssignment(), refsToTargetObject);
        } else if (localVariable.getAssignment() instanceof CtConstructorCall) {
            // A wrapping constructor such as new Wrapper(r) gives ownership to the new object.
            CtConstructorCall<?> constructInvocation = (CtConstructorCall<?>) localVariable.getAssignment();
            if (objectPassedOnAnotherObject(constructInvocation, refsToTargetObject)) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * Checks, in order, for System.exit, then for a call on a tracked reference, then for the
     * resource passed as an argument; the first CLOSE is returned, otherwise null.
     */
    @Nullable
    private TraverseState handleInvocation(CtInvocation<?> invocation, Set<CtVariableReference<?>> refsToTargetObject) {
        // Checked before the target, so System.exit counts even when it does not involve the
        // resource.
        if (isExitMethod(invocation)) {
            return TraverseState.CLOSE;
        }
        // A call on the resource that does not close it still goes on to the argument check below.
        if (invocation.getTarget() instanceof CtVariableAccess &&
                refsToTargetObject.contains(getVariableFromExpression(invocation.getTarget()))) {
            TraverseState invResult = handleInvocationOnObject(invocation);
            if (invResult == TraverseState.CLOSE) {
                return TraverseState.CLOSE;
            }
        }
        // the resource can be passed as an argument to another method
        List<Integer> numbersOfTargetParams = getParamIndexesOnTargetObject(invocation, refsToTargetObject);
        // Calls that do not receive a tracked variable skip the inter-procedural analysis.
        if (!numbersOfTargetParams.isEmpty()) {
            TraverseState interProceduralResult = handleInterProcedural(invocation, numbersOfTargetParams);
            if (interProceduralResult == TraverseState.CLOSE) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * Handles an assignment: returns CLOSE when the resource escapes to a field or a wrapper,
     * NO_CLOSE when the last tracked name is overwritten before any CLOSE, and null otherwise; it
     * may add or remove entries in refsToTargetObject.
     */
    private TraverseState handleAssignment(CtAssignment<?, ?> assignment, Set<CtVariableReference<?>> refsToTargetObject,
                                           EnumSet<TraverseState> currentResult) {
        // First case: the right side reads a tracked variable.
        if (assignment.getAssignment() instanceof CtVariableAccess &&
                refsToTargetObject.contains(getVariableFromExpression(assignment.getAssignment()))) {
            // The field check comes first because a field write is also a variable access and
            // would otherwise be taken as a new alias.
            if(assignment.getAssigned() instanceof CtFieldWrite) {
                return TraverseState.CLOSE;
            } else if (assignment.getAssigned() instanceof  CtVariableAccess) {
                refsToTargetObject.add(getVariableFromExpression(assignment.getAssigned()));
            }
        } else if(assignment.getAssigned() instanceof CtVariableAccess &&
                refsToTargetObject.contains(getVariableFromExpression(assignment.getAssigned()))) {
            // r = new Wrapper(r) keeps r tracked and returns null at once, so the wrapper check at
            // the end does not turn it into CLOSE.
            if (assignment.getAssignment() instanceof CtConstructorCall &&
                     objectPassedOnAnotherObject((CtConstructorCall<?>) assignment.getAssignment(), refsToTargetObject)) {
                return null;
            } else {
                // Overwriting a tracked name drops it, e.g. refs {r, s} and r = null leaves {s}
                // and the walk goes on.
                refsToTargetObject.remove(getVariableFromExpression(assignment.getAssigned()));
                // With refs {r} and r = null the set becomes empty, so the resource can no longer
                // be reached and the path reports NO_CLOSE unless this call's result already has
                // CLOSE.
                if (!currentResult.contains(TraverseState.CLOSE) && refsToTargetObject.isEmpty()) {
                    return TraverseState.NO_CLOSE;
                }
            }
        }
        // Applies to any assignment target, e.g. w = new Wrapper(r) with w untracked gives CLOSE.
        if (assignment.getAssignment() instanceof CtConstructorCall) {
            CtConstructorCall<?> constructInvocation = (CtConstructorCall<?>) assignment.getAssignment();
            if (objectPassedOnAnotherObject(constructInvocation, refsToTargetObject)) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * True when a constructor call, directly or through nested constructor calls in its arguments,
     * receives a tracked variable; e.g. new A(new B(r)) with r tracked is true.
     */
    private boolean objectPassedOnAnotherObject(CtConstructorCall<?> constructInvocation, Set<CtVariableReference<?>> refsToTargetObject) {
        // Without a constructor declaration in the model the call is never counted as a hand-off.
        if(constructInvocation.getExecutable().getExecutableDeclaration() == null) {
            return false;
        } else if (constructInvocation.getExecutable().getExecutableDeclaration().getThrownTypes().isEmpty()){
            for(CtExpression<?> arg : constructInvocation.getArguments()) {
                if(arg instanceof CtVariableAccess && refsToTargetObject.contains(getVariableFromExpression(arg))) {
                    return true;
                } else if(arg instanceof CtConstructorCall) {
                    // The nested call is checked under the same rules, so its own declaration must
                    // also be present and declare no thrown types.
                    boolean constInConst = objectPassedOnAnotherObject((CtConstructorCall<?>)arg, refsToTargetObject);
                    if(constInConst) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any wrapper in invocationWrappers reports the call as a matching invocation; an
     * empty list gives false.
     */
    public boolean hasTargetInvocation(CtInvocation<?> inv) {
        for(InvocationWrapper invWrap : invocationWrappers) {
            if(invWrap.isSameInvocation(inv)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any wrapper in invocationsObjectsPass reports the same name; used to treat passing
     * the resource to such a call as a hand-off.
     */
    public boolean hasSameSimpleName(CtInvocation<?> inv) {
        for (InvocationWrapper invWrap : invocationsObjectsPass) {
            if (invWrap.isSameInvocationName(inv)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers check for CtVariableAccess first; any other expression would fail this cast with a
     * ClassCastException.
     */
    private CtVariableReference<?> getVariableFromExpression(CtExpression<?> expression) {
        return ((CtVariableAccess <?>)expression).getVariable();
    }

    /**
     * Path outcomes gathered in an EnumSet; a set may hold CLOSE, NO_CLOSE, both, or neither when
     * no path reached an outcome.
     */
    private enum TraverseState {
        CLOSE,
        NO_CLOSE
    }
}
