/*
 * Walks backward from a set of starting elements inside one method, following def-use chains
 * toward the definitions of the values those elements use, to find taint sources and the calls
 * through which taint enters the method. walk takes the method and its starting elements from a
 * CallSiteStrategy and points the graphs and the cache at that method. For each starting element
 * it then either replays cached findings or runs walkForElement. walkForElement works in rounds:
 * scanPaths walks each chain backward, and chains reached through defining expressions,
 * assignments or collection pushes become the next round's work. Found sources, parameters handed
 * to callers and invocations handed to callees pile up in lists that callers drain with
 * resetSources and resetCallSites after each walk.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.callgraph.graph.CallGraph;
import com.pelsatec.dataflow.contradiction.BranchCondition;
import com.pelsatec.dataflow.contradiction.ContradictionHelper;
import com.pelsatec.dataflow.defuse.DefUseGraph;
import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;
import com.pelsatec.dataflow.defuse.element.ChainElementIf;
import com.pelsatec.dataflow.graph.ConditionSanitizationResult;
import com.pelsatec.dataflow.graph.FlowResult;
import com.pelsatec.dataflow.graph.GraphUtils;
import com.pelsatec.dataflow.intermediate.Field;
import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;
import com.pelsatec.dataflow.interprocedural.CallSite;
import com.pelsatec.dataflow.interprocedural.CallSiteSequenceController;
import com.pelsatec.dataflow.interprocedural.ExecutableCall;
import com.pelsatec.dataflow.interprocedural.ExecutableReturn;
import com.pelsatec.dataflow.interprocedural.IntermediateCallSite;
import com.pelsatec.dataflow.interprocedural.InvocationCall;
import com.pelsatec.dataflow.interprocedural.StartCall;
import com.pelsatec.dataflow.interprocedural.strategy.CallSiteStrategy;
import com.pelsatec.dataflow.taint.cache.TaintCacheController;
import com.pelsatec.dataflow.taint.cache.TaintVisitedChainElements;
import com.pelsatec.dataflow.taint.iterator.SimpleBFSIterator;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.dataflow.taint.utils.Usage;
import com.pelsatec.dataflow.taint.utils.traverse.BranchContainer;
import com.pelsatec.dataflow.taint.utils.traverse.BranchProcessor;
import com.pelsatec.dataflow.taint.utils.traverse.BranchProcessorFactory;
import com.pelsatec.dataflow.taint.utils.traverse.NormalBranchProcessor;
import com.pelsatec.dataflow.taint.utils.traverse.ReverseBorderedScanner;
import com.pelsatec.dataflow.taint.utils.traverse.VariableProcessor;

import fr.inria.controlflow.NodeKind;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtScanner;

/**
 * Instance state is set by walk and read by nearly every helper, so the helpers only give
 * meaningful results while a walk is running.
 */
public class TaintWalker {

    protected static final Logger logger = LoggerFactory.getLogger(TaintWalker.class);
    private final TaintRuleStrategy ruleStrategy;
    private final GraphProvider graphProvider;
    private final CallGraph callGraph;
    /**
     * Per-executable flags: addSource marks the method and its incoming path, and addConcatFlag
     * marks concatenation use.
     */
    private final TaintPath<CtExecutable<?>> path;
    /**
     * Per-method store that the walker reads on cache hits and writes to during fresh walks,
     * through addSource, addConnection and addOutgoingParameter.
     */
    private final TaintCacheController cache;
    /**
     * Tracks, per owner variable, which fields are followed and through which chains; it is
     * created once and never replaced, so targets recorded in one walk stay for later walks unless
     * removed.
     */
    private final TargetFieldHolder fieldHolder = new TargetFieldHolder();
    /**
     * Accumulates across walks until resetSources swaps in a fresh list.
     */
    private List<TaintSource> sources = new LinkedList<>();
    /**
     * Call sites for continuing the analysis in callers or callees; they pile up until
     * resetCallSites is called.
     */
    private List<IntermediateCallSite<?>> callSites = new LinkedList<>();
    private CallSiteStrategy<?> walkStrategy;
    /**
     * Set at the start of walk and read by isSource, addSource, addConcatFlag, createCallSites and
     * the scanners, so those must run only inside a walk.
     */
    private CallSite<?> currentCallSite;


    public TaintWalker(TaintRuleStrategy strategy,
                       GraphProvider graphProvider,
                       CallGraph callGraph,
                       TaintPath<CtExecutable<?>> taintPath,
                       TaintCacheController cache) {

        this.ruleStrategy = strategy;
        this.graphProvider = graphProvider;
        this.callGraph = callGraph;
        this.path = taintPath;
        this.cache = cache;
    }


    /**
     * The order matters: the graph provider and the cache must point at the call site's executable
     * before any element is processed, because walkForElement and getChainsWithUsage read their
     * graphs from the provider. Cached findings become sources and call sites only after all
     * initial elements are handled.
     */
    public void walk(@NotNull CallSiteStrategy<?> strategy) {
        walkStrategy = strategy;
        currentCallSite = walkStrategy.getCallSite();
        CtExecutable<?> executable = currentCallSite.getExecutableFromCall();
        graphProvider.update(executable);
        cache.setCurrentMethod(executable);
        strategy.getInitialElements().forEach(this::processElement);

        // Turns whatever the cache collected for this method into sources (through addSource) and
        // into call sites (through createCallSites).
        processCollectedCacheInfo(currentCallSite);
    }


    private void processElement(CtElement element) {
        try {

            // The current element is set before hasAnyInfo, so the cache query and anything
            // recorded during the walk refer to it; the finally block clears it even when the walk
            // throws.
            cache.setCurrentElement(element);

            if (cache.hasAnyInfo()) {
                cache.collectFromCurrentExpression();

            }
            else {
                walkForElement(element);
            }
        }
        finally {
            cache.removeCurrentExpression();
        }

    }


    private void processCollectedCacheInfo(CallSite<?> callSite) {
        cache.getCollectedSources().forEach(this::addSource);
        cache.getCollectedParameters().forEach(pr -> createCallSites(pr, callSite));
        cache.getCollectedConnections().forEach(inv -> createCallSites(inv, callSite));
    }


    /**
     * Works breadth-first over chains. The first round holds the chains that reach the element,
     * and each round's scanPaths fills parentChains with chains feeding the values it met; those
     * become the next round. The loop ends when a round queues nothing. The visited set is shared
     * across rounds, so an element already handled on a chain is not examined again.
     */
    protected void walkForElement(@NotNull CtElement element) {


        DefUseGraph du = graphProvider.getDefUseGraph();
        // A null def-use graph means the provider has none for this method, and the element is
        // left unwalked.
        if (du == null) {

            logger.debug("{} ->  Method traversal stopped, unsupported item found: {}", Thread.currentThread().getName(), currentCallSite.getSignature());
            return;
        }

        Map<DefUseChain, Usage> chainsToIterate = getFromInitial(element);
        // Drops chains whose variable is initialised by a literal, so the walk does not follow
        // them.
        filterChains(chainsToIterate);
        walkStrategy.prepareInitialUsages(chainsToIterate);

        TaintVisitedChainElements visitedElements = new TaintVisitedChainElements();

        while (!chainsToIterate.isEmpty()) {

            Map<DefUseChain, Usage> parentChains = new LinkedHashMap<>();
            chainsToIterate.forEach((chain, node) -> scanPaths(node, parentChains, chain, visitedElements));

            chainsToIterate = parentChains;
            filterChains(chainsToIterate);
        }

    }


    /**
     * Deletions are gathered first and applied after the loop, because removing entries from the
     * map while iterating its key set would throw ConcurrentModificationException.
     */
    private void filterChains(Map<DefUseChain, Usage> chains) {
        Set<DefUseChain> chainsToDelete = new LinkedHashSet<>();

        for (DefUseChain chain : chains.keySet()) {

            if (chain.getDefaultExpression() instanceof CtLiteral) {
                chainsToDelete.add(chain);
            }

        }

        chainsToDelete.forEach(chains::remove);
    }


    /**
     * Scans the element and returns one Usage for each def-use chain that reaches a variable read
     * or written in it; the Usage holds the chain element and those accesses. Only accesses of a
     * target type count. For a field access such as a.b.f, the chains of the field access itself
     * are registered in fieldHolder under the owner a, while the result gets a's chains. The walk
     * therefore follows a and narrows by field.
     */
    protected Map<DefUseChain, Usage> getFromInitial(CtElement initialElement) {

        Map<DefUseChain, Usage> result = new LinkedHashMap<>();

        VariableProcessor processor = new VariableProcessor() {


            @Override
            public void visitCtVariableAccess(CtVariableAccess<?> variableAccess) {

                if (isTargetType(variableAccess)) {
                    getChainsWithUsage(variableAccess, result);
                }
            }


            @Override
            public void visitCtFieldAccess(CtFieldAccess<?> fieldAccess) {

                if (!isTargetType(fieldAccess)) {
                    return;
                }


                CtVariableAccess<?> mainVariableAccess = getMainVariableFromField(fieldAccess);
                Variable fieldVariable = VariableFactory.parseFromAst(fieldAccess);

                Map<DefUseChain, Usage> fieldUsages = new LinkedHashMap<>();
                getChainsWithUsage(fieldAccess, fieldUsages);

                // Chains are registered only when the parsed variable is a Field; the owner's
                // chains are added to the result either way.
                if (fieldVariable instanceof Field) {
                    fieldHolder.setTarget(
                            VariableFactory.parseFromAst(mainVariableAccess),
                            fieldUsages.keySet(),
                            (Field) fieldVariable
                    );
                }

                getChainsWithUsage(mainVariableAccess, result);
            }
        };

        // Sources met directly in the starting element are accessible, and no current variable is
        // passed, so the field check in visitCtInvocation does not apply.
        getScanner(processor, true, null).scan(initialElement);

        return result;
    }


    /**
     * Returns a scanner that sends every variable and field access to the processor. At
     * constructor calls and invocations it decides whether to stop, record a source, hand off to a
     * call site, or scan into arguments and target. areSourceAccessibleFlag gates source
     * recording; a non-null currentVariable with tracked fields stops descent into invocations.
     */
    protected TaintScanner getScanner(VariableProcessor variableProcessor, boolean areSourceAccessibleFlag, @Nullable Variable currentVariable) {

        return new TaintScanner() {

            public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
                variableProcessor.visitCtFieldAccess(fieldRead);
            }


            public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
                variableProcessor.visitCtFieldAccess(fieldWrite);
            }


            public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
                variableProcessor.visitCtVariableAccess(variableRead);
            }


            public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
                variableProcessor.visitCtVariableAccess(variableWrite);
            }


            // Only the array expression is scanned, not the index, so a tainted index does not
            // taint the read.
            public <T> void visitCtArrayRead(CtArrayRead<T> arrayRead) {
                scan(arrayRead.getTarget());
            }


            public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
                scan(arrayWrite.getTarget());
            }


            @Override
            public <T> void visitCtConstructorCall(CtConstructorCall<T> ctConstructorCall) {
                // A source that is not accessible falls through to the else branch, where its
                // arguments may still be scanned.
                if (isSource(ctConstructorCall) && areSourceAccessibleFlag) {

                    addSource(ctConstructorCall);
                }
                else if (isTargetType(ctConstructorCall.getType()) || CtRole.CONDITION == this.getConditionRole()) {
                    scan(ctConstructorCall.getArguments());
                }
            }


            @Override
            public <T> void visitCtInvocation(CtInvocation<T> invocation) {

                // Inside a condition the sanitizer and source checks are skipped, and the type
                // filter below does not apply.
                boolean isInsideCondition = CtRole.CONDITION == this.getConditionRole();
                if (!isInsideCondition) {
                    Context context = TaintWalker.this.getLocalContext(false, true, null);
                    if (ruleStrategy.isSanitized(invocation, context)) {
                        return;
                    }

                    if (isSource(invocation) && areSourceAccessibleFlag) {
                        addSource(invocation);
                        return;
                    }
                }

                // scanReturnedArgument is tried only when the walk arrived through an
                // ExecutableCall; a true result ends the handling of this invocation.
                if (currentCallSite instanceof ExecutableCall) {
                    if (scanReturnedArgument(invocation, (ExecutableCall) currentCallSite)) {
                        return;
                    }
                }

                if (!isTargetType(invocation.getType()) && !isInsideCondition) {
                    return;
                }

                // When the variable being defined has tracked fields, the invocation's result is
                // not followed any further.
                if (currentVariable != null && fieldHolder.doesVariableHaveFields(currentVariable)) {
                    return;
                }


                // pushInvocationCall returns true whenever a call was created, even a recursive
                // one that is not stored; only on false are the arguments and target scanned here.
                // Arguments are scanned when shouldScanArgumentsOf returns false.
                if (!pushInvocationCall(invocation, currentCallSite)) {

                    if (!ruleStrategy.shouldScanArgumentsOf(invocation)) {
                        scan(CtRole.ARGUMENT, invocation.getArguments());
                    }

                    scanTarget(invocation, TaintWalker.this::isTargetType);
                }
            }
        };

    }


    /**
     * Descends through nested field targets to the root. For a.b.c the loop stops at a.b, whose
     * target a is returned. For this.x the target is not a variable access, so the innermost field
     * access, this.x itself, is returned.
     */
    protected CtVariableAccess<?> getMainVariableFromField(CtFieldAccess<?> fieldAccess) {

        while (fieldAccess.getTarget() instanceof CtFieldAccess) {
            fieldAccess = (CtFieldAccess<?>) fieldAccess.getTarget();
        }

        if (fieldAccess.getTarget() instanceof CtVariableAccess) {
            return (CtVariableAccess<?>) fieldAccess.getTarget();
        }

        return fieldAccess;
    }


    /**
     * For each chain the graph reports for the access, it looks up the chain element that holds
     * the access and skips chains where none is found. A chain already in the map gets the access
     * appended, so repeated accesses on one chain share a single Usage.
     */
    protected void getChainsWithUsage(CtVariableAccess<?> variable, Map<DefUseChain, Usage> chainsWithUsages) {

        DefUseGraph graph = graphProvider.getDefUseGraph();
        if (graph == null) return;

        for (DefUseChain chain : graph.getChains(variable)) {

            ChainElement chainElement = chain.find(variable);
            if (chainElement == null) {
                continue;
            }

            if (chainsWithUsages.containsKey(chain)) {
                chainsWithUsages.get(chain).addVariableAccess(variable);
            }
            else {
                Usage newUsage = new Usage(chainElement);
                newUsage.addVariableAccess(variable);
                chainsWithUsages.put(chain, newUsage);
            }

        }
    }


    /**
     * Walks one chain backward, breadth-first, from the usage's element through incoming elements.
     * Each element is marked visited for this chain, and a revisit continues past the element
     * unless it was recorded as a stop place. When the chain's variable has tracked fields, the
     * walk is driven by the field targets instead of the variable. At the chain's first element
     * the defining expression is scanned for more chains.
     */
    protected void scanPaths(Usage initial,
                             Map<DefUseChain, Usage> parentChains,
                             DefUseChain chain,
                             TaintVisitedChainElements taintVisitedChainElements) {

        SimpleBFSIterator iterator = new SimpleBFSIterator(chain, initial.getChainElement());
        // Computed once per scanned chain, from the accesses of the initial usage.
        addConcatFlag(initial);

        ChainElement firstEl = chain.getFirstChainElement();
        Variable variable = chain.getOwnerVariable();

        while (iterator.hasNext()) {

            ChainElement cur = iterator.next();

            if (taintVisitedChainElements.isVisited(cur, chain)) {

                if (!taintVisitedChainElements.isStopTraversalPlace(cur, chain)) {
                    iterator.addIncomingOf(cur);
                }

                continue;
            }

            taintVisitedChainElements.setVisited(cur, chain);

            if (firstEl != cur && fieldHolder.doesVariableHaveFields(variable)) {

                // An assignment to the owner can end the tracked fields; if none remain, this path
                // ends without queuing incoming elements.
                updateInspectedFieldChains(variable, initial.getChainElement(), cur, parentChains);
                if (!fieldHolder.doesVariableHaveFields(variable)) {
                    continue;
                }

                // Whether to go on is left to fieldHolder.stopTraverseIf, which combines the
                // per-field checks.
                boolean stopTraverseIf = fieldHolder.stopTraverseIf(
                        field -> shouldStopTraversal(cur, chain, initial, field, parentChains), variable, cur
                );

                if (!stopTraverseIf) {
                    iterator.addIncomingOf(cur);
                }

                continue;
            }

            // The stop place is remembered so that later visits arriving by other paths do not go
            // beyond it.
            if (shouldStopTraversal(cur, chain, initial, variable, parentChains)) {
                taintVisitedChainElements.setStopTraversalPlace(cur, chain);
                continue;
            }

            // At the definition, the variables feeding the defining expression become new chains
            // for the next round.
            if (firstEl == cur) {
                findDefiningChains(chain, parentChains, initial);
            }

            iterator.addIncomingOf(cur);
        }
    }


    /**
     * Returns the chain's initializer. Failing that, when the parent of the first chain element is
     * a for-each loop, it returns the loop's iterated expression, and otherwise null. For for
     * (String s : items), the chain of s has no default expression and yields items.
     */
    protected CtElement getDefiningExpression(DefUseChain chain) {
        if (chain.getDefaultExpression() != null) {
            return chain.getDefaultExpression();
        }

        if (chain.getFirstChainElement().getElement() != null) {

            CtElement firstChainElement = chain.getFirstChainElement().getElement().getParent();

            if (firstChainElement instanceof CtForEach) {
                return ((CtForEach) firstChainElement).getExpression();
            }
        }
        return null;
    }


    /**
     * Scans the defining expression with a processor that adds the chains of every variable it
     * uses to parentChains. When the current variable has tracked fields, accesses of any type are
     * followed, so the field targets can move to the new owner. Sources are recorded only if the
     * definition's branch conditions do not contradict those of the initial element. Afterwards
     * the chain itself is removed from parentChains so the next round does not iterate it again.
     */
    private void findDefiningChains(DefUseChain currentChain, Map<DefUseChain, Usage> parentChains, Usage initial) {

        Variable currentVariable = currentChain.getOwnerVariable();

        VariableProcessor processor = new VariableProcessor() {

            @Override
            public void visitCtVariableAccess(CtVariableAccess<?> variableAccess) {

                if (isTargetType(variableAccess) || fieldHolder.doesVariableHaveFields(currentVariable)) {
                    updateVars(currentChain, variableAccess, parentChains, initial);
                }
            }


            @Override
            public void visitCtFieldAccess(CtFieldAccess<?> fieldAccess) {
                visitCtVariableAccess(fieldAccess);
            }
        };


        boolean accessibleFlag = areAccessible(currentChain.getFirstChainElement(), initial.getChainElement());
        getScanner(processor, accessibleFlag, currentVariable).scan(getDefiningExpression(currentChain));

        parentChains.remove(currentChain);
    }


    /**
     * Links a variable used in a definition to parentChains. With tracked fields, each field
     * tracked on the current variable is re-targeted to the new variable: for a = b with a.f
     * tracked, b.f becomes tracked through those chains of b.f whose first element lies in a chain
     * of b. Otherwise the chains come from getFromInitial. Chains equal to the current one, or
     * whose conditions contradict the initial element, are skipped; accesses for a chain already
     * queued are merged into its Usage.
     */
    private void updateVars(DefUseChain currentChain,
                            CtVariableAccess<?> newVariableAccess,
                            Map<DefUseChain, Usage> parentChains,
                            Usage initial) {
        // for a field access, continue from the variable access that owns the field
        CtVariableAccess<?> ownerVariableAccess = newVariableAccess instanceof CtFieldAccess
                ? getMainVariableFromField((CtFieldAccess<?>) newVariableAccess)
                : newVariableAccess;
        Variable newVariable = VariableFactory.parseFromAst(newVariableAccess);
        Variable currentVariable = currentChain.getOwnerVariable();
        Map<DefUseChain, Usage> usages = new LinkedHashMap<>();
        if (fieldHolder.doesVariableHaveFields(currentVariable)) {
            getChainsWithUsage(ownerVariableAccess, usages);

            Variable ownerVariable = VariableFactory.parseFromAst(ownerVariableAccess);
            Set<DefUseChain> ownerChains = usages.keySet();

            for (Field field : fieldHolder.getTargetFieldsFor(currentVariable)) {
                Field newField = VariableFactory.swappedOwner(newVariable, field);
                Set<DefUseChain> fieldChains = graphProvider.getDefUseGraph().getChains(newField).stream()
                        .filter(fieldChain -> ownerChains.stream()
                                .anyMatch(ownerChain -> ownerChain.containsVertex(fieldChain.getFirstChainElement())))
                        .collect(Collectors.toSet());
                fieldHolder.setTarget(ownerVariable, fieldChains, newField);
            }
        }
        else {
            // getFromInitial applies the target-type filter and may register new field targets of
            // its own.
            usages = getFromInitial(newVariableAccess);
        }
        usages.forEach((chain, usage) -> {

            if (chain != currentChain && areAccessible(usage.getChainElement(), initial.getChainElement())) {
                if (!parentChains.containsKey(chain)) {
                    parentChains.put(chain, usage);
                }
                else {
                    usage.getVariableAccess().forEach(access -> parentChains.get(chain).addVariableAccess(access));
                }
            }
        });
    }


    /**
     * An assignment to a tracked owner, when its branch conditions do not contradict the initial
     * element, ends the tracked field chains there and queues the chains of the assigned value.
     * putAll replaces a usage already queued for the same chain instead of merging accesses.
     */
    private void updateInspectedFieldChains(Variable variable, ChainElement initial, ChainElement element, Map<DefUseChain, Usage> parentChains) {
        CtElement statement = element.getElement();
        if (statement instanceof CtAssignment && areAccessible(element, initial)) {
            CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) statement;
            fieldHolder.removeFieldChains(variable, element);
            parentChains.putAll(
                    getFromInitial(assignment.getAssignment())
            );
        }
    }


    /**
     * Decides whether the backward walk on a chain stops at an element. At the control flow
     * graph's BEGIN node, on the target's own chain, the owner reference is either recorded as a
     * source or passed to createCallSites, and the walk stops. At an if element with sanitizing
     * operands for the target, isAccessibleFromBranches decides. Other elements stop when
     * shouldContinueTraverse returns false.
     */
    private boolean shouldStopTraversal(ChainElement chainElement, DefUseChain chain, Usage initial, Variable targetVariable, Map<DefUseChain, Usage> parentChains) {
        boolean chainOfTargetVariable = chain.getOwnerVariable().equals(targetVariable);

        if (chainElement.getNode().getKind().equals(NodeKind.BEGIN) && chainOfTargetVariable) {
            CtVariableReference<?> ownerVariableReference = chain.getOwnerVariableReference();

            if (isSource(ownerVariableReference)) {
                addSource(ownerVariableReference);
            }
            else {
                createCallSites(ownerVariableReference, currentCallSite);
            }

            return true;
        }

        if (chainElement instanceof ChainElementIf) {

            ChainElementIf chainElementIf = (ChainElementIf) chainElement;
            // Holds one entry per sanitized direction, so several operands sanitizing the same
            // branch collapse into one entry.
            EnumSet<ConditionSanitizationResult> sanitization = EnumSet.noneOf(ConditionSanitizationResult.class);
            Context localContext = getLocalContext(true, chainElement == initial.getChainElement(), chain.getOwnerVariable());

            chainElementIf.getOperands(targetVariable.getReference()).stream()
                    .filter(operand -> ruleStrategy.isSanitized(operand, localContext))
                    .forEach(operand -> sanitization.add(getConditionSanitizationStatus(operand)));

            if (!sanitization.isEmpty()) {
                return isAccessibleFromBranches(chainElementIf, initial.getChainElement(), sanitization);
            }
        }

        // The first element of the target's own chain and any if element without sanitizing
        // operands never stop the walk here.
        if ((chainElement == chain.getFirstChainElement() && chainOfTargetVariable) || chainElement instanceof ChainElementIf) {
            return false;
        }

        return !shouldContinueTraverse(chainElement, targetVariable, chain, parentChains, initial);
    }


    protected Context getLocalContext(boolean isCondition, boolean isStartElement, @Nullable Variable currentVariable) {
        return new Context() {

            @Override
            public boolean isStartOfVariableTraverse() {
                return isStartElement;
            }


            @Override
            public boolean isAccessedBranchCondition() {
                return isCondition;
            }


            @Override
            public @Nullable CtVariableReference<?> getCurrentVariable() {
                return currentVariable != null ? currentVariable.getReference() : null;
            }
        };
    }


    /**
     * Parameter references count as sources only in the method the analysis started from (depth
     * 0). At deeper call sites shouldStopTraversal sends them to createCallSites instead.
     */
    protected boolean isSource(CtElement element) {

        if (element instanceof CtParameterReference && currentCallSite.getDepth() != 0) {
            return false;
        }

        return ruleStrategy.isSource(element, currentCallSite.getExecutableFromCall());
    }


    /**
     * Returns true when the element does not use the value, or when scanning its usages reaches
     * the element's own statement as border. Scanning goes in rounds: the branch processor chosen
     * for the element may return more elements to scan, and the rounds stop at the first border
     * hit or when none remain. The chain is removed from parentChains on every path past the empty
     * check.
     */
    private boolean shouldContinueTraverse(ChainElement chainElement, Variable targetVariable, DefUseChain chain, Map<DefUseChain, Usage> parentChains, Usage initial) {

        // At the starting element the initial accesses are used; elsewhere the element's own
        // usages of the target are used.
        List<CtVariableAccess<?>> usages = chainElement == initial.getChainElement()
                ? initial.getVariableAccess()
                : chainElement.getVariableUsages(targetVariable);

        // When the chain's owner is a different object from the target, as with a tracked field's
        // owner, the owner's usages also count.
        if (chain.getOwnerVariable() != targetVariable) {
            usages.addAll(chainElement.getVariableUsages(chain.getOwnerVariable()));
        }

        if (usages.isEmpty()) {
            return true;
        }

        CtElement borderStatement = chainElement.getElement();
        MutableBoolean accessedToBorder = new MutableBoolean(false);

        List<CtElement> elementsToScan = new LinkedList<>(usages);

        do {
            BranchProcessor processor = BranchProcessorFactory.getProcessor(chainElement, initial.getChainElement(), chain);

            elementsToScan.forEach(usage -> scanUsage(usage, targetVariable, borderStatement, accessedToBorder, processor, parentChains, (initial.getChainElement() == chainElement)));
            elementsToScan.clear();
            elementsToScan.addAll(processor.getElementsToContinue());
        }
        while (accessedToBorder.isFalse() && !elementsToScan.isEmpty());

        parentChains.remove(chain);
        return accessedToBorder.getValue();
    }


    /**
     * Scans from one usage, with borderStatement as the limit, recording sources, sanitizers and
     * collection pushes along the way. accessedToBorder is set when the scanner reports reaching
     * the border, or, at the starting element, when an invocation outside a condition is met.
     */
    private void scanUsage(CtElement usage, Variable targetVariable, CtElement borderStatement, MutableBoolean accessedToBorder, BranchProcessor branchProcessor, Map<DefUseChain, Usage> parentChains, boolean areInitialForVariable) {

        ReverseBorderedScanner reverseScanner = new ReverseBorderedScanner(borderStatement) {

            @Override
            public <T> void visitCtInvocation(CtInvocation<T> ctInvocation) {


                // For a pushing call such as list.add(x) on the target variable, the chains of the
                // pushed arguments join parentChains.
                if (ruleStrategy.isPushingCollectionMethod(ctInvocation) && targetVariable.equals(VariableFactory.parseFromAst(ctInvocation.getTarget()))) {
                    ctInvocation.getArguments().forEach(arg -> parentChains.putAll(getFromInitial(arg)));
                }


                // At the starting element, any invocation outside a condition counts as reaching
                // the border and ends this branch of the scan.
                if (areInitialForVariable && !isInCondition(ctInvocation)) {
                    accessedToBorder.setTrue();
                    return;
                }


                super.visitCtInvocation(ctInvocation);
            }


            @Override
            public <T> void visitCtConditional(CtConditional<T> ctConditional) {
                // The branch processor decides, based on the previous element, whether the
                // conditional is descended into.
                if (branchProcessor.onVisitCtConditional(getPreviousElement(), ctConditional)) {
                    super.visitCtConditional(ctConditional);
                }
            }


            @Override
            public void scan(CtElement element) {

                if (element != null) {

                    boolean inConditionFlag = isInCondition(element);
                    Context localContext = TaintWalker.this.getLocalContext(inConditionFlag, areInitialForVariable, targetVariable);

                    // Common sanitizations count only inside a condition; a sanitized element goes
                    // to the branch processor and is not scanned any further.
                    if (ruleStrategy.isSanitized(element, localContext) ||
                            (ruleStrategy.isCommonSanitization(element) && inConditionFlag)) {

                        branchProcessor.processSanitizedElement(element, borderStatement);
                        return;
                    }

                    // In source-first-elements-only mode, sources met here are not recorded, and
                    // scanning goes on.
                    if (isSource(element) && !ruleStrategy.isSourceFirstElementsOnly()) {

                        addSource(element);

                        return;
                    }
                    super.scan(element);
                }
            }


            // True only for the normal branch processor, and only when the detected role is
            // CONDITION.
            private boolean isInCondition(CtElement element) {
                Pair<CtConditional<?>, CtRole> conditionDetected = BranchContainer.detectCtCondition(element, borderStatement);

                if (conditionDetected.getRight() != null) {
                    return branchProcessor instanceof NormalBranchProcessor
                            && (CtRole.CONDITION.equals(conditionDetected.getRight()));

                }
                return false;
            }
        };

        reverseScanner.scan(usage);

        // Keeps a true value set earlier by an invocation or by another usage instead of
        // overwriting it.
        if (accessedToBorder.isFalse()) {
            accessedToBorder.setValue(reverseScanner.isAccessedToBorder());
        }

    }


    /**
     * Turns where the initial element lies relative to the if into a stop decision. If the initial
     * lies in the else branch while the then direction is sanitized, or the reverse, the walk
     * stops. If it is reachable from both branches, the walk goes on. Otherwise the walk stops
     * when the initial is reachable from one branch and the sanitized direction is the other.
     */
    private boolean isAccessibleFromBranches(ChainElementIf chainElement, ChainElement initial, EnumSet<ConditionSanitizationResult> sanitization) {

        EnumSet<FlowResult> relation = GraphUtils.getNodeRelationToIf(initial, chainElement, graphProvider.getControlFlowGraph());

        if ((relation.contains(FlowResult.ELSE) && sanitization.contains(ConditionSanitizationResult.THEN)) ||
                (relation.contains(FlowResult.THEN) && sanitization.contains(ConditionSanitizationResult.ELSE))) {
            return true;
        }

        if (relation.contains(FlowResult.THEN_ACCESSIBLE) && relation.contains(FlowResult.ELSE_ACCESSIBLE)) {
            return false;
        }

        return (relation.contains(FlowResult.THEN_ACCESSIBLE) && sanitization.contains(ConditionSanitizationResult.ELSE))
                || (relation.contains(FlowResult.ELSE_ACCESSIBLE) && sanitization.contains(ConditionSanitizationResult.THEN));
    }


    /**
     * Treats two elements as jointly reachable unless some branch condition around one contradicts
     * some condition around the other. An element inside if (x > 0) and one inside its else part
     * give the atoms of x > 0 as-is and with inElse set, which areConditionsContradictory can
     * report as contradictory. A null element counts as accessible.
     */
    private boolean areAccessible(ChainElement el, ChainElement initial) {
        if (el.getElement() == null || initial.getElement() == null) {
            return true;
        }

        List<BranchCondition> sourceConditions = getConditions(el.getElement());
        List<BranchCondition> sinkConditions = getConditions(initial.getElement());

        for (BranchCondition src : sourceConditions) {
            for (BranchCondition sink : sinkConditions) {
                if (src.areConditionsContradictory(sink)) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Walks up from el until the parent is an executable, and for each enclosing if adds the atoms
     * of its condition, with inElse set when the path came up through the ELSE role. role always
     * holds the role of the child just left, which is how the branch is known.
     */
    private List<BranchCondition> getConditions(CtElement el) {
        LinkedList<BranchCondition> conditions = new LinkedList<>();

        CtRole role = el.getRoleInParent();
        CtElement e = el;

        while (!(e.getParent() instanceof CtExecutable)) {

            if (e instanceof CtIf) {

                boolean inElse = role == CtRole.ELSE;

                ContradictionHelper.collectAtoms(((CtIf) e).getCondition(), conditions, inElse, graphProvider.getDefUseGraph());
            }

            role = e.getRoleInParent();
            e = e.getParent();
        }
        return conditions;
    }


    /**
     * For a non-parameter element, every invocation inside it becomes an InvocationCall. For a
     * parameter, the walk continues outside the method. It either goes back into the executable
     * that encloses the call site's invocation, as an ExecutableReturn for that argument index, or
     * goes to every caller in the call graph as an ExecutableCall, with recursive ones skipped.
     */
    private void createCallSites(CtElement el, CallSite<?> curCallSite) {
        CallSite<?> finalCurrentCallSite = curCallSite;

        if (!(el instanceof CtParameterReference)) {

            CtScanner scanner = new CtScanner() {

                @Override
                public <T> void visitCtInvocation(CtInvocation<T> invocation) {
                    pushInvocationCall(invocation, finalCurrentCallSite);
                }
            };

            scanner.scan(el);

            return;
        }

        CtParameterReference<?> parameter = (CtParameterReference<?>) el;
        Variable abstractParameter = VariableFactory.parseFromAst(parameter);

        // A parameter carrying tracked fields is dropped from fieldHolder, and no call site is
        // created for it.
        if (fieldHolder.doesVariableHaveFields(abstractParameter)) {
            fieldHolder.removeVariable(abstractParameter);
            return;
        }

        CtExecutable<?> executable = curCallSite.getExecutableFromCall();
        // The parameter's position among the executable's parameter references; -1 means it is not
        // one of them, and the method ends here.
        int parameterIndex = executable.getParameters().stream()
                .map(CtParameter::getReference)
                .collect(Collectors.toList())
                .indexOf(parameter);

        if (parameterIndex < 0) {
            return;
        }

        cache.addOutgoingParameter(parameter, executable);

        // When this yields an InvocationCall, the parameter is traced back into the executable
        // that encloses that invocation, at the same argument index; an enclosing lambda gets no
        // call site.
        curCallSite = CallSiteSequenceController.getUnprocessedCallSite(curCallSite);

        if (curCallSite instanceof InvocationCall) {

            InvocationCall invocationCall = (InvocationCall) curCallSite;
            CtAbstractInvocation<?> invocation = (CtAbstractInvocation<?>) invocationCall.get();
            CtExecutable<?> exe = invocation.getParent(CtExecutable.class);

            if (!(exe instanceof CtLambda)) {
                callSites.add(new ExecutableReturn(invocationCall, exe, parameterIndex));
            }
        }
        else {
            // Each caller gets an ExecutableCall whose parent is the walker's current call site,
            // and recursive ones are filtered out.
            callGraph.getCallers(executable).stream()
                    .map(x -> new ExecutableCall(currentCallSite, x, parameterIndex))
                    .filter(CallSiteSequenceController::isNotRecursion)
                    .forEach(callSites::add);
        }
    }


    /**
     * Returns false for sinks and for invocations that createInvocationCall cannot turn into a
     * call, so the scanner falls back to scanning arguments and target. Otherwise it returns true,
     * even when the call is recursive and is therefore neither stored nor cached.
     */
    protected boolean pushInvocationCall(CtAbstractInvocation<?> invocation, CallSite<?> currentCallSite) {
        if (ruleStrategy.isSink(invocation)) return false;

        InvocationCall call = InvocationCall.createInvocationCall(invocation, currentCallSite);
        if (call == null) {
            return false;
        }

        if (CallSiteSequenceController.isNotRecursion(call)) {
            callSites.add(call);
            cache.addConnection(call);
        }

        return true;
    }


    /**
     * Decides which branch of the enclosing if a sanitizing operand protects, from the parity of
     * negations compared with a mark that flips for blacklisted common sanitizations. For a
     * non-blacklisted variable read in a non-EQ operator, s != null gives THEN with zero
     * negations, while s == null needs one, as in !(s == null). Without such a parent, common
     * sanitizations follow the EQ rule; the rest give THEN at even parity unless
     * isBranchDirectionReversed.
     */
    private ConditionSanitizationResult getConditionSanitizationStatus(CtElement operand) {
        int notCount = 0;
        CtElement el = operand;

        // count negations between the operand and its enclosing if
        while (!(el instanceof CtIf)) {
            if (el instanceof CtUnaryOperator) {
                if (((CtUnaryOperator<?>) el).getKind() == UnaryOperatorKind.NOT) {
                    notCount++;
                }
            }
            el = el.getParent();
        }

        // Empty unless the operand is a CtVariableRead whose direct parent is a binary operator.
        Optional<? extends CtBinaryOperator<?>> operator = Optional.of(operand).stream()
                .filter(CtVariableRead.class::isInstance)
                .map(CtElement::getParent)
                .filter(CtBinaryOperator.class::isInstance)
                .map(parent -> (CtBinaryOperator<?>) parent)
                .findFirst();

        int blackListCommonSanitizationMark = ruleStrategy.isBlackListCommonSanitization(operand) ? 0 : 1;
        int reverseBlackListCommonSanitizationMark = ruleStrategy.isBlackListCommonSanitization(operand) ? 1 : 0;


        if (operator.isPresent()) {

            if (operator.get().getKind() == BinaryOperatorKind.EQ) {
                return (notCount % 2 == blackListCommonSanitizationMark) ? ConditionSanitizationResult.THEN : ConditionSanitizationResult.ELSE;
            }
            else {
                return (notCount % 2 == reverseBlackListCommonSanitizationMark) ? ConditionSanitizationResult.THEN : ConditionSanitizationResult.ELSE;
            }
        }
        else {

            if (ruleStrategy.isCommonSanitization(operand)) {
                return (notCount % 2 == blackListCommonSanitizationMark) ? ConditionSanitizationResult.THEN : ConditionSanitizationResult.ELSE;
            }
            else {
                return (notCount % 2 == (ruleStrategy.isBranchDirectionReversed(operand) ? 1 : 0)) ? ConditionSanitizationResult.THEN : ConditionSanitizationResult.ELSE;
            }
        }
    }


    protected boolean isTargetType(CtVariableAccess<?> variable) {
        return isTargetType(variable.getType());
    }


    /**
     * In strings-only mode only String and CharSequence pass, and ignored types never pass. A null
     * type passes when strings-only mode is off and fails when it is on.
     */
    protected boolean isTargetType(CtTypeReference<?> type) {
        return (!ruleStrategy.isStringsOnly() || isStringType(type)) && (type == null || !ruleStrategy.isTypeIgnored(type));
    }


    private boolean isStringType(CtTypeReference<?> reference) {
        if (reference == null) {
            return false;
        }

        String[] stringTypes = {
                "java.lang.String",
                "java.lang.CharSequence"
        };

        // One array level is unwrapped before the name comparison, so String[] matches
        // java.lang.String.
        if (reference.isArray()) {
            reference = ((CtArrayTypeReference<?>) reference).getArrayType();
        }

        CtTypeReference<?> finalReference = reference;

        return Arrays.stream(stringTypes).anyMatch(typeName -> finalReference.getQualifiedName().equals(typeName));
    }


    /**
     * Marks the current method with RIGHT_PART_OF_CONCAT when any starting access lies in a
     * compound assignment statement such as s += x, or is a right operand. The same holds for the
     * array of an indexed right operand, an argument of a string concatenation method, or a
     * non-first array initializer element. In "a" + x the access x is a right operand and sets the
     * flag; in x + "a" this rule does not fire.
     */
    private void addConcatFlag(Usage initial) {
        for (CtVariableAccess<?> usage : initial.getVariableAccess()) {

            if ((usage.getParent(CtStatement.class) instanceof CtOperatorAssignment) ||
                    (usage.getRoleInParent() == CtRole.TARGET && usage.getParent() instanceof CtArrayRead && usage.getParent().getRoleInParent() == CtRole.RIGHT_OPERAND) ||
                    usage.getRoleInParent() == CtRole.RIGHT_OPERAND ||
                    (usage.getRoleInParent() == CtRole.ARGUMENT && ruleStrategy.isStringConcatenationMethod((CtInvocation<?>) usage.getParent(CtInvocation.class))) ||
                    (usage.getParent() instanceof CtNewArray && (((CtNewArray<?>) usage.getParent()).getElements().indexOf(usage) != 0))) {

                path.addFlag(currentCallSite.getExecutableFromCall(), TaintFlag.RIGHT_PART_OF_CONCAT);
            }

        }
    }


    /**
     * Records a source in the current method, together with whether the call-site chain runs only
     * through returns and invocations from the start. It marks the method as containing a source
     * and its incoming path as leading to one.
     */
    protected void addSource(CtElement el) {
        CtExecutable<?> method = currentCallSite.getExecutableFromCall();
        sources.add(TaintSource.createFromElement(el, method, isWalkOnlyDown(currentCallSite)));
        cache.addSource(el);

        path.addFlag(method, TaintFlag.CONTAINS_SOURCE);
        path.markIncomingWithFlag(method, TaintFlag.LEADS_TO_SOURCE);
    }


    /**
     * True when every step from this call site back to a StartCall is an ExecutableReturn or
     * InvocationCall; any other call site type on the way gives false. For example, StartCall then
     * InvocationCall then ExecutableReturn yields true.
     */
    private boolean isWalkOnlyDown(CallSite<?> callSite) {
        if (callSite instanceof StartCall) {
            return true;
        }

        if (callSite instanceof ExecutableReturn || callSite instanceof InvocationCall) {
            return isWalkOnlyDown(((IntermediateCallSite<?>) callSite).getParent());
        }

        return false;
    }


    /**
     * Hands the collected call sites to the caller and starts a new list, so each returned list
     * holds only the call sites added since the previous reset.
     */
    public List<IntermediateCallSite<?>> resetCallSites() {

        List<IntermediateCallSite<?>> memory = callSites;
        callSites = new LinkedList<>();

        return memory;
    }


    /**
     * Hands the collected sources to the caller and starts a new list, so each returned list holds
     * only the sources added since the previous reset.
     */
    public List<TaintSource> resetSources() {

        List<TaintSource> memory = sources;
        sources = new LinkedList<>();

        return memory;
    }
}
