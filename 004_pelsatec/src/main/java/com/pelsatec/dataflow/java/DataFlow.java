/*
 * Declares the data-flow queries available over a Spoon model: default expressions and numeric
 * evaluation, visitor-based usage scans, taint scans driven by a rule strategy, and reachability
 * and control-flow-path checks for variables and invocations. setGraphModel supplies a GraphModel
 * to the implementation.
 */
package com.pelsatec.dataflow.java;

import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.dataflow.utility.InvocationWrapper;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public interface DataFlow {
    void setGraphModel(GraphModel model);

    List<CtElement> getAllDefaultExpressions(CtVariableAccess<?> variableAccess);

    double evaluateDouble(CtExpression<?> expression);

    void scanUsages(CtElement context, CtVariableAccess<?> variableAccess, UsageVisitor visitor);

    /**
     * Marked Nullable, so callers must check for null as well as for an empty list before reading
     * taint results.
     */
    @Nullable
    List<TaintResult> scanTaint(CtElement context, TaintRuleStrategy strategy, Class<?> type);

    List<CtElement> getVariableUsages(CtElement context, CtElement statement);

    /**
     * Unlike the list-returning overload, this returns a Stream, which can be consumed only once.
     */
    Stream<CtElement> getVariableUsages(CtVariable<?> ctVariableAccess);

    List<CtVariableAccess<?>> getVariableUsagesWithDependencies(CtParameter<?> variableAccess, CtMethod<?> executable);

    CtElement getVariableExpression(CtVariableAccess<?> variableAccess, CtElement statement);

    List<CtElement> getVariableUsageChainWithElement(CtVariableAccess<?> varAccess, CtElement statement);

    /**
     * Takes the method, a statement in it, a variable reference, and two lists of invocation
     * wrappers: one of invocations to look for and one to exclude.
     */
    boolean methodCallsFromAllControlFlowPaths(CtMethod<?> executable, CtStatement statement, CtVariableReference<?> variableReference, List<InvocationWrapper> invocation, List<InvocationWrapper> exceptInvocation);

    List<CtElement> getReachableUsages(CtElement ctVariableAccess, Predicate<CtVariableReference<?>> builder);

    List<CtVariableAccess<?>> getAllVariableUsages(CtVariableReference<?> varRef);

    int getSameInvocationsCount(CtInvocation<?> ctInvocation);

    boolean containsAnyUsagesAfter(CtVariableAccess<?> element);
}
