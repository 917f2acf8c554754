/*
 * Answers data-flow queries about Spoon code elements by looking up the def-use graph of the
 * enclosing executable in a shared GraphModel and walking its def-use chains. Each chain links one
 * definition (its default expression and first element) to the elements that use it; the queries
 * filter those chains by variable, by identity of a definition or element, or by control-flow
 * reachability. Constant folding, taint scanning, usage visiting and call-path checks are built on
 * the same graphs, and the taint and invocation checks hand the model to helper objects. The
 * GraphModel is injected separately through setGraphModel and must be set before any query that
 * reads it.
 */
package com.pelsatec.dataflow.java;

import com.google.inject.Inject;
import com.pelsatec.PelsaTecException;
import com.pelsatec.callgraph.graph.CallGraph;
import com.pelsatec.callgraph.util.MethodSignature;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.graph.GraphModel;
import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.TaintSupervisor;
import com.pelsatec.dataflow.taint.cache.TaintCache;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.dataflow.taint.utils.tracer.TaintPrinter;
import com.pelsatec.dataflow.traversal.CFGMethodInvocationChecker;
import com.pelsatec.dataflow.utility.InvocationWrapper;
import com.pelsatec.timeout.TimeoutCheckerFactory;

import fr.inria.controlflow.ControlFlowNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jgrapht.Graph;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;
import spoon.reflect.visitor.filter.VariableAccessFilter;

/**
 * Implementation of DataFlow whose collaborators come from dependency injection, except the graph
 * model, which callers supply afterwards through setGraphModel.
 */
public class DataFlowImpl implements DataFlow {
    /**
     * Not final and not injected; the graph-based queries read it without a null check, so it must
     * be set first.
     */
    private GraphModel graphModel;
    private final AnnotationSetter annotationSetter;
    private final TaintCache taintCache;
    private final TaintPrinter printer;
    private final TimeoutCheckerFactory timeoutCheckerFactory;
    /**
     * Used only for counting incoming call edges and for building taint supervisors.
     */
    private final CallGraph callGraph;

    @Inject
    public DataFlowImpl(@NotNull AnnotationSetter annotationSetter,
                        @NotNull TaintCache taintCache,
                        @NotNull TaintPrinter printer,
                        @NotNull TimeoutCheckerFactory timeoutCheckerFactory,
                        @NotNull CallGraph callGraph) {
        this.annotationSetter = annotationSetter;
        this.taintCache = taintCache;
        this.printer = printer;
        this.timeoutCheckerFactory = timeoutCheckerFactory;
        this.callGraph = callGraph;
    }

    @Override
    public void setGraphModel(GraphModel model) {
        // Replaces the model for all later queries; graphs looked up before the call are not
        // refreshed.
        this.graphModel = model;
    }

    @Override
    public List<CtElement> getAllDefaultExpressions(CtVariableAccess<?> reference) {
        // An access outside any method, constructor or lambda has no def-use graph, so the result
        // is empty.
        CtExecutable<?> executable = reference.getParent(CtExecutable.class);
        if (executable == null) {
            return Collections.emptyList();
        }
        DefUseGraph graph = this.graphModel.getDefUseGraph(executable);
        if (graph == null) {
            return Collections.emptyList();
        }
        List<DefUseChain> chains = graph.getChains(reference);
        // Collects one default expression per chain the access belongs to; chains with a null
        // default expression are skipped, so the list can be shorter than the chain count.
        List<CtElement> defaultExpressions = new LinkedList<>();
        for (DefUseChain chain : chains) {
            CtElement defaultExpression = chain.getDefaultExpression();
            if (defaultExpression != null) {
                defaultExpressions.add(defaultExpression);
            }
        }
        return defaultExpressions;
    }

    @Override
    public double evaluateDouble(CtExpression<?> expression) {
        // NaN marks "not a known constant" throughout the evaluation, both here and in the
        // recursive overload.
        CtExecutable<?> executable = expression.getParent(CtExecutable.class);
        if (executable == null) {
            return Double.NaN;
        }
        DefUseGraph graph = this.graphModel.getDefUseGraph(executable);
        if (graph == null) {
            return Double.NaN;
        }
        return evaluateDouble(expression, graph);
    }

    /**
     * Folds an expression to a double using Spoon's partial evaluation, then the def-use graph for
     * variables; any shape it cannot follow yields NaN.
     */
    public double evaluateDouble(CtExpression<?> expression, DefUseGraph graph) {
        // Partial evaluation first turns constant subtrees such as 2 + 3 into a literal, so the
        // literal check below catches them directly.
        expression = (CtExpression<?>) expression.partiallyEvaluate();
        // Only literals whose value is a Number qualify; a char, boolean or String literal falls
        // through and ends as NaN.
        Optional<Double> doubleOptional =
                Optional.of(expression)
                        .filter(x -> x instanceof CtLiteral)
                        .map(x -> (CtLiteral<?>) x)
                        .map(CtLiteral::getValue)
                        .filter(Number.class::isInstance)
                        .map(x -> (Number) x)
                        .map(Number::doubleValue);

        if (doubleOptional.isPresent()) {
            return doubleOptional.get();
        }

        if (expression instanceof CtUnaryOperator<?>) {
            CtUnaryOperator<?> unaryOperator = (CtUnaryOperator<?>) expression;
            // The operand goes through the single-argument overload, which looks up the def-use
            // graph of the operand's own executable again instead of reusing the graph passed in.
            double value = evaluateDouble(unaryOperator.getOperand());
            if (Double.isNaN(value)) {
                return value;
            }
            // Only negation and the pre-increment and pre-decrement kinds change the value;
            // post-increment, post-decrement and other kinds return the operand unchanged, e.g.
            // i++ with i known as 4 gives 4.
            switch (unaryOperator.getKind()) {
                case NEG:
                    return -value;
                case PREDEC:
                    return value - 1;
                case PREINC:
                    return value + 1;
            }
            return value;
        } else if (expression instanceof CtBinaryOperator<?>) {
            CtBinaryOperator<?> operator = (CtBinaryOperator<?>) expression;
            // Both sides are evaluated before the kind is checked, so NaN on either side passes
            // through PLUS and MINUS: 2 + NaN gives NaN.
            double first = evaluateDouble(operator.getLeftHandOperand(), graph);
            double second = evaluateDouble(operator.getRightHandOperand(), graph);

            switch (operator.getKind()) {
                case PLUS:
                    return first + second;
                case MINUS:
                    return first - second;
                case MUL:
                    // Double.MIN_VALUE is the smallest positive double, so this test holds only
                    // for zero; a zero factor gives 0 even when the other side is NaN, e.g. 0 *
                    // unknown evaluates to 0 instead of NaN.
                    if (Math.abs(first) < Double.MIN_VALUE
                            || Math.abs(second) < Double.MIN_VALUE) {
                        return 0;
                    }
                    return first * second;
            }
        } else if (expression instanceof CtVariableAccess) {
            // A variable is folded only when exactly one definition reaches it; with two reaching
            // definitions (for example one per branch of an if), the result is NaN.
            List<DefUseChain> chains = graph.getChains((CtVariableAccess<?>) expression);
            if (chains.size() != 1) {
                return Double.NaN;
            }
            CtElement defaultExpression = chains.get(0).getDefaultExpression();
            // The definition's default expression is folded in the same graph; a definition whose
            // default expression is not an expression ends as NaN.
            if (defaultExpression instanceof CtExpression<?>) {
                return evaluateDouble((CtExpression<?>) defaultExpression, graph);
            }
        }
        return Double.NaN;
    }

    @Override
    public void scanUsages(CtElement el, CtVariableAccess<?> variable, UsageVisitor visitor) {
        CtExecutable<?> executable = variable.getParent(CtExecutable.class);
        DefUseGraph defUseGraph = this.graphModel.getDefUseGraph(executable);
        if (defUseGraph != null) {
            // The visitor decides what to collect; nothing is visited when the executable has no
            // def-use graph.
            visitor.scan(defUseGraph, el, variable);
        }
    }

    @Override
    public List<TaintResult> scanTaint(CtElement el, TaintRuleStrategy ruleStrategy, Class<?> ruleClass) {
        CtExecutable<?> executable = el.getParent(CtExecutable.class);
        // A non-null CtNewClass parent means the element sits inside an anonymous class body or a
        // constructor call expression.
        CtNewClass<?> potentialNewClass = el.getParent(CtNewClass.class);

        // lambdas and members of anonymous classes are not scanned
        if (executable == null || executable instanceof CtLambda<?> || potentialNewClass != null) {
            return null;
        }

        // A new supervisor is built for each call, but the cache is scoped by rule class, so
        // results for the same rule are shared across calls.
        TaintSupervisor supervisor = new TaintSupervisor(graphModel,
                callGraph,
                annotationSetter,
                printer,
                timeoutCheckerFactory,
                ruleStrategy,
                taintCache.byRule(ruleClass));
        return supervisor.scanTaint(el, executable);
    }

    @Override
    public List<CtElement> getVariableUsages(@NotNull CtElement variable, @Nullable CtElement expression) {
        // Accepts declarations, accesses and references; anything else is rejected up front.
        if (!(variable instanceof CtVariable<?>)
                && !(variable instanceof CtVariableAccess<?>)
                && !(variable instanceof CtVariableReference<?>)) {
            throw new IllegalArgumentException("variable is not CtVariable or CtVariableAccess");
        }

        // Elements that cannot be turned into an abstract variable give an empty list instead of
        // an error.
        Variable abstractVariable = VariableFactory.parseFromAst(variable);
        return abstractVariable != null
                ? getVariableUsages(abstractVariable, expression)
                : Collections.emptyList();
    }

    /**
     * Returns the non-definition elements of every chain whose default expression is the given
     * expression by identity; a null expression matches chains that have no default expression.
     */
    public List<CtElement> getVariableUsages(@NotNull Variable variable, @Nullable CtElement expression) {
        List<CtElement> usages = new ArrayList<>();

        // The graph is taken from the executable enclosing the variable's reference, not from the
        // expression.
        CtExecutable<?> method = variable.getReference().getParent(CtExecutable.class);
        DefUseGraph du = graphModel.getDefUseGraph(method);
        if (du == null) {
            return Collections.emptyList();
        }

        List<DefUseChain> chains = du.getChains(variable);
        for (DefUseChain chain : chains) {
            if (chain.getDefaultExpression() == expression) {
                // skip(1) drops the first vertex in the vertex set's iteration order, which is
                // taken to be the defining element of the chain.
                usages.addAll(chain
                        .vertexSet()
                        .stream()
                        .skip(1)
                        .map(ChainElement::getElement)
                        .collect(Collectors.toList()));
            }
        }
        return usages;
    }

    @Override
    public Stream<CtElement> getVariableUsages(@NotNull CtVariable<?> variable) {
        // Unlike the overload above, this keeps usages from every chain of the variable, so an
        // element reached by two definitions appears once per chain.
        CtExecutable<?> executable = variable.getParent(CtExecutable.class);
        DefUseGraph du = graphModel.getDefUseGraph(executable);
        if (du == null) {
            return Stream.empty();
        }

        return du.getChains(VariableFactory.parseFromAst(variable)).stream()
                .map(Graph::vertexSet)
                .map(Set::stream)
                .flatMap(s -> s.skip(1))
                .map(ChainElement::getElement);
    }

    @Override
    @Nullable
    public CtElement getVariableExpression(CtVariableAccess<?> variable, CtElement element) {
        // Null when no chain of the variable contains the element or when the variable cannot be
        // parsed.
        DefUseChain chain = getVariableDefUseChain(variable, element);
        return chain != null
                ? chain.getDefaultExpression()
                : null;
    }

    @Override
    public List<CtElement> getVariableUsageChainWithElement(CtVariableAccess<?> variable, CtElement expectedElement) {
        CtExecutable<?> executable = variable.getParent(CtExecutable.class);
        DefUseGraph du = graphModel.getDefUseGraph(executable);
        if (du == null) {
            return Collections.emptyList();
        }
        List<CtElement> usages = new ArrayList<>();

        List<DefUseChain> chains = du.getChains(variable);
        for (DefUseChain chain : chains) {
            Set<ChainElement> vertexSet = chain.vertexSet();
            // An element shared by several matching chains is added once per chain, so the list
            // can hold duplicates.
            if (vertexSet
                    .stream()
                    .anyMatch(element -> element.getElement() == expectedElement)) {
                for (ChainElement chainElement : vertexSet) {
                    if (chainElement.isBegin()) {
                        continue;
                    }
                    usages.add(chainElement.getElement());
                }
            }
        }
        return usages;
    }

    @Override
    public boolean methodCallsFromAllControlFlowPaths(CtMethod<?> method, CtStatement initStatement, CtVariableReference<?> initElem, List<InvocationWrapper> invWrap, List<InvocationWrapper> invObjPass) {
        // A fresh checker is built for each call with the given invocation lists, so no state
        // carries over between calls.
        return new CFGMethodInvocationChecker(graphModel, invWrap, invObjPass)
                .methodCallsFromAllControlFlowPaths(method, initStatement, initElem);
    }

    @Override
    public List<CtVariableAccess<?>> getAllVariableUsages(
            CtVariableReference<?> reference) {
        // The reference's enclosing executable selects the graph; the search covers all chains of
        // the variable, whatever definition they start from.
        DefUseGraph du = graphModel.getDefUseGraph(reference.getParent(CtExecutable.class));
        if (du == null) {
            return Collections.emptyList();
        }
        Variable variable = VariableFactory.parseFromAst(reference);
        LinkedList<CtVariableAccess<?>> result = new LinkedList<>();
        for (DefUseChain chain : du.getChains(variable)) {
            for (ChainElement el : chain.vertexSet()) {
                // Both the begin marker and the chain's first element are skipped, so the
                // definition itself never counts as a usage.
                if (el.isBegin() || el == chain.getFirstChainElement()) {
                    continue;
                }

                // An element can hold several accesses to the variable; all of them are added.
                result.addAll(el.getVariableUsages(variable));
            }
        }
        return result;
    }

    @Override
    public List<CtVariableAccess<?>> getVariableUsagesWithDependencies(CtParameter<?> param, CtMethod<?> method) {
        DefUseGraph du = graphModel.getDefUseGraph(method);
        if (du == null) {
            return Collections.emptyList();
        }
        LinkedList<CtVariableAccess<?>> result = new LinkedList<>();
        Variable variable = VariableFactory.parseFromAst(param);
        for (DefUseChain chain : du.getChains(variable)) {
            // Reads are searched inside each chain element and kept only when they parse to the
            // same variable, so reads of other variables in the same statement are left out.
            chain.vertexSet().stream()
                    .filter(el -> !el.isBegin() && el.getElement() != null)
                    .map(ChainElement::getElement)
                    .forEach(el -> el.getElements(new TypeFilter<>(CtVariableRead.class))
                            .stream()
                            .filter(usage -> variable.equals(VariableFactory.parseFromAst(usage)))
                            .forEach(result::add));
        }
        // Only locals declared directly from the parameter are followed; variables derived from
        // those locals are not.
        List<CtVariableReference<?>> depending = getVariablesCreatedByOwner(variable, du);
        depending.forEach(ref -> result.addAll(getAllVariableUsages(ref)));
        return result;
    }

    /**
     * Finds local declarations in the variable's chains whose initializer reads the variable,
     * returning their references.
     */
    private List<CtVariableReference<?>> getVariablesCreatedByOwner(Variable variable,
                                                                    DefUseGraph graph) {
        ArrayList<CtVariableReference<?>> result = new ArrayList<>();
        List<CtLocalVariable<?>> potentiallyDependingVariables = new ArrayList<>();

        graph.getChains(variable).forEach(
                chain -> chain.vertexSet()
                        .stream()
                        .filter(el -> !el.isBegin() && el.getElement() != null)
                        .map(ChainElement::getElement)
                        .filter(CtLocalVariable.class::isInstance)
                        .map(CtLocalVariable.class::cast)
                        .forEach(potentiallyDependingVariables::add)
        );

        // A local whose initializer reads the variable twice, such as int y = x * x, is added
        // twice, so its usages are gathered twice by the caller.
        for (CtLocalVariable<?> localVariable : potentiallyDependingVariables) {
            List<CtVariableRead> usages =
                    localVariable.getAssignment().getElements(new TypeFilter<>(CtVariableRead.class));
            for (CtVariableRead usage : usages) {
                if (variable.equals(VariableFactory.parseFromAst(usage))) {
                    result.add(localVariable.getReference());
                }
            }
        }
        return result;
    }

    @Override
    public int getSameInvocationsCount(CtInvocation<?> invocation){
        // Counts call-graph edges coming into the callee signature of the invocation, that is, how
        // many call sites target the same method, not this call site alone.
        return callGraph.getIncomingEdges(MethodSignature.of(invocation)).size();
    }

    @Override
    public List<CtElement> getReachableUsages(CtElement variableAccess, Predicate<CtVariableReference<?>> filter) {
        // create the abstract variable and check for null
        Variable abstractVariable = VariableFactory.parseFromAst(variableAccess);
        if (abstractVariable == null) {
            return Collections.emptyList();
        }

        // get the enclosing method
        CtMethod<?> method = variableAccess.getParent(CtMethod.class);
        if (method == null) {
            return Collections.emptyList();
        }

        // get the parent statement of the variable access
        CtStatement statement = variableAccess.getParent(CtStatement.class);
        if (statement == null) {
            return Collections.emptyList();
        }

        // skip lambdas
        if (statement.getParent(CtExecutable.class) instanceof CtLambda) {
            return Collections.emptyList();
        }

        // skip members of anonymous classes
        if (statement.getParent(CtNewClass.class) != null) {
            return Collections.emptyList();
        }

        // get the def-use chain of the variable access
        DefUseChain variableChain = getVariableDefUseChain(variableAccess, variableAccess);
        if (variableChain == null) {
            return Collections.emptyList();
        }

        // get all usages of the variable that refers to the chain we have
        CtElement defaultExpression = variableChain.getDefaultExpression();
        List<CtElement> usages = getVariableUsages(variableAccess, defaultExpression);

        // get all aliases of the variable
        List<DefUseChain> aliases = new LinkedList<>();
        // A local declared as int b = a, or an assignment b = a, makes b an alias; its chain is
        // looked up from the declaring local or the assignment statement.
        usages.stream()
                .filter(CtLocalVariable.class::isInstance).map(CtLocalVariable.class::cast)
                .filter(x -> x.getAssignment() instanceof CtVariableRead)
                .forEach(local -> aliases.add(getVariableDefUseChain(local, local)));
        usages.stream()
                .filter(CtAssignment.class::isInstance).map(CtAssignment.class::cast)
                .filter(x -> x.getAssignment() instanceof CtVariableRead)
                .filter(x -> x.getAssigned() instanceof CtVariableAccess)
                .forEach(x -> aliases.add(getVariableDefUseChain(x.getAssigned(), x)));

        // get all usages of aliases
        for (DefUseChain alias : aliases) {
            // Alias usages are merged by identity so a statement using both the variable and its
            // alias appears once.
            for (CtElement usage : getVariableUsages(alias.getOwnerVariable(), alias.getDefaultExpression())) {
                if (usages.stream().noneMatch(u -> u == usage)) {
                    usages.add(usage);
                }
            }
        }

        // get the flow node that contains the variable access
        ChainElement chainElement = variableChain.find(variableAccess);
        // Every access in the chain should be found again; failing to find it is reported as an
        // error rather than an empty result.
        if (chainElement == null) {
            throw new PelsaTecException(String.format("Could not find node for element %s", statement));
        }
        ControlFlowNode node = chainElement.getNode();
        // The node of the chain's defining element is the boundary of the forward walk.
        ControlFlowNode defaultExpressionNode = variableChain.getFirstChainElement().getNode();

        // collect all nodes that would be next to ours
        Set<ControlFlowNode> nodesAfter = new HashSet<>();
        Queue<ControlFlowNode> nodesToVisit = new ArrayDeque<>();
        nodesToVisit.add(node);
        // Breadth-first walk over successors: nodes already seen are not queued again, so loops
        // terminate, and the definition node is never expanded, so paths through a redefinition or
        // back to it stop there.
        while (!nodesToVisit.isEmpty()) {
            List<ControlFlowNode> next = nodesToVisit.poll().next();
            for (ControlFlowNode toAdd : next) {
                if (toAdd == defaultExpressionNode) {
                    continue;
                }
                if (nodesAfter.contains(toAdd)) {
                    continue;
                }
                nodesToVisit.add(toAdd);
            }
            // Successors are recorded even when not queued, so the definition node itself can end
            // up in the reachable set.
            nodesAfter.addAll(next);
        }

        // get all usages that are located after the variable access node
        List<CtElement> reachableUsages = nodesAfter
                .stream()
                .map(ControlFlowNode::getStatement)
                .filter(Objects::nonNull)
                .filter(x -> usages.stream().anyMatch(u -> u == x))
                .collect(Collectors.toList());

        // The original chain joins the aliases so the filter also applies to accesses of the
        // variable itself.
        aliases.add(variableChain);
        for (DefUseChain alias : aliases) {
            Iterator<CtElement> iterator = reachableUsages.iterator();
            while (iterator.hasNext()) {
                CtElement reachableUsage = iterator.next();
                // For a parameter-owned chain, accesses are matched against the reference of the
                // queried variable instead of the chain's owner reference.
                CtVariableReference<?> reference = alias.getOwnerVariableReference() instanceof CtParameterReference<?>
                        ? abstractVariable.getReference()
                        : alias.getOwnerVariableReference();
                List<CtVariableAccess<?>> variableUsages = reachableUsage.getElements(new VariableAccessFilter<>(reference));
                boolean remove = false;
                for (CtVariableAccess<?> variableUsage : variableUsages) {
                    // One rejected access is enough to drop the whole statement, even when other
                    // accesses in it pass.
                    if (!filter.test(variableUsage.getVariable())) {
                        remove = true;
                        break;
                    }
                }
                if (remove) {
                    iterator.remove();
                }
            }
        }

        // The statement holding the queried access and the access itself are never reported as
        // reachable from themselves, even inside a loop.
        reachableUsages.removeIf(x -> x == statement);
        reachableUsages.removeIf(x -> x == variableAccess);
        return reachableUsages;
    }

    /**
     * Returns the first chain, in the graph's list order, that contains the element; null when
     * there is no graph, no parsable variable or no matching chain.
     */
    private DefUseChain getVariableDefUseChain(Variable variable, CtElement element) {
        // The graph comes from the element's executable, which may differ from the variable's when
        // the element lies in another method.
        CtExecutable<?> method = element.getParent(CtExecutable.class);
        DefUseGraph du = graphModel.getDefUseGraph(method);
        if (du == null || variable == null) {
            return null;
        }

        List<DefUseChain> chains = du.getChains(variable);
        DefUseChain targetChain = null;
        for (DefUseChain chain : chains) {
            ChainElement chainElement = chain.find(element);
            if (chainElement != null) {
                targetChain = chain;
                break;
            }
        }
        return targetChain;
    }

    /**
     * Parses the element into an abstract variable first; a null parse yields null without a graph
     * lookup.
     */
    private DefUseChain getVariableDefUseChain(CtElement variable, CtElement element) {
        Variable abstractVariable = VariableFactory.parseFromAst(variable);
        return abstractVariable != null
                ? getVariableDefUseChain(abstractVariable, element)
                : null;
    }

    @Override
    public boolean containsAnyUsagesAfter(CtVariableAccess<?> variableAccess) {
        Variable variable = VariableFactory.parseFromAst(variableAccess);
        CtExecutable<?> executable = variableAccess.getParent(CtExecutable.class);
        if (executable == null || variable == null) {
            return false;
        }
        DefUseGraph du = graphModel.getDefUseGraph(executable);
        if (du == null) {
            return false;
        }
        SourcePosition position = variableAccess.getPosition();
        for (DefUseChain chain : du.getChains(variable)) {
            CtElement firstElement = chain.getFirstChainElement().getElement();
            if (firstElement != null
                    && firstElement.getPosition().getLine() > position.getLine()) {
                return true;
            }

            ChainElement chainElement = chain.find(variableAccess);
            // Outgoing edges from the access's chain element mean a later use of the same
            // definition follows it.
            if (chainElement != null && !chain.outgoingEdgesOf(chainElement).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
