/*
 * Collects the sinks inside one AST element in a single TaintScanner pass. Calls outside a
 * condition role become InvocationSinks as soon as they are visited. Variable and field accesses
 * are split into two groups: condition-role accesses are indexed by their parsed Variable, and all
 * other accesses are queued. Only after the pass finishes is each queued access turned into a
 * VariableSink, which carries the condition-role accesses of the same Variable.
 */
package com.pelsatec.dataflow.taint.sink;

import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;
import com.pelsatec.dataflow.taint.TaintScanner;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.path.CtRole;

public class SinkScanner {

    private final TaintRuleStrategy strategy;
    private final CtElement element;
    private final CtExecutable<?> elementExecutable;

    public SinkScanner(TaintRuleStrategy strategy, CtElement element) {
        this.strategy = strategy;
        this.element = element;
        // Enclosing executable of the scanned element, passed to the strategy's source check for
        // constructor calls.
        this.elementExecutable = element.getParent(CtExecutable.class);
    }

    /**
     * Returns invocation sinks in visit order, followed by variable sinks in visit order. For
     * example, if variable a is read twice in a condition role and once elsewhere, the result
     * holds one VariableSink for the other read, and its simple usages are the two condition
     * reads.
     */
    public List<Sink> findSinks() {
        List<CtVariableAccess<?>> sinkAccesses = new LinkedList<>();
        Map<Variable, List<CtVariableAccess<?>>> simpleUsages = new HashMap<>();
        List<Sink> sinks = new LinkedList<>();
        TaintScanner scanner = new TaintScanner() {

            @Override
            public <T> void visitCtConstructorCall(CtConstructorCall<T> ctConstructorCall) {
                // A constructor call is a sink only if the strategy also reports it as a source;
                // otherwise its children are still scanned, so nested calls and accesses are
                // found.
                if (getConditionRole() != CtRole.CONDITION &&
                        SinkScanner.this.strategy.isSource(ctConstructorCall, elementExecutable)) {
                    sinks.add(new InvocationSink(ctConstructorCall));
                } else {
                    super.visitCtConstructorCall(ctConstructorCall);
                }
            }

            @Override
            public <T> void visitCtInvocation(CtInvocation<T> invocation) {
                // Outside a condition role the call is recorded and its target and arguments are
                // not visited, so accesses inside it yield no separate VariableSink.
                if (getConditionRole() != CtRole.CONDITION) {
                    sinks.add(new InvocationSink(invocation));
                } else {
                    super.visitCtInvocation(invocation);
                }
            }

            @Override
            public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
                visitCtVariableAccess(fieldRead);
            }

            @Override
            public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
                visitCtVariableAccess(fieldWrite);
            }

            @Override
            public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
                visitCtVariableAccess(variableRead);
            }

            @Override
            public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
                visitCtVariableAccess(variableWrite);
            }

            @Override
            public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
                // Only the array expression is scanned; the index expression is skipped, so its
                // accesses yield no sinks or usages.
                scan(arrayWrite.getTarget());
            }

            @Override
            public <T> void visitCtArrayRead(CtArrayRead<T> arrayRead) {
                scan(arrayRead.getTarget());
            }

            private void visitCtVariableAccess(CtVariableAccess<?> variableAccess) {
                if (getConditionRole() == CtRole.CONDITION) {
                    Variable variable = VariableFactory.parseFromAst(variableAccess);
                    simpleUsages.computeIfAbsent(variable, k -> new LinkedList<>());
                    simpleUsages.get(variable).add(variableAccess);
                } else {
                    sinkAccesses.add(variableAccess);
                }
            }
        };

        scanner.scan(element);

        sinkAccesses.stream()
                .map(varSink -> new VariableSink(
                        varSink,
                        simpleUsages.get(VariableFactory.parseFromAst(varSink))
                )).forEach(sinks::add);
        return sinks;
    }

}
