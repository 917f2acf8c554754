/*
 * Marks calls to Integer.parseInt whose single argument is reached by tainted data, giving such a
 * call a precise int value in a second data-flow object. The constructor takes the Java data flow
 * and the annotation service from that object's analyzer for the base class, and keeps the object
 * itself for writing values. resolve filters by declaring type, name and argument count, scans the
 * argument with the strategy below, and sets the value only if some result is tainted. The
 * strategy treats parameters of controller or main methods and common-source invocations as
 * sources, and defines no sinks or sanitizers.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeReference;

public final class ParseIntResolver extends AbstractResolver {

    /**
     * Receives setValue; it is separate from the inherited dataFlow, which does the scanning.
     */
    private final DataFlow cppDataFlow;

    public ParseIntResolver(DataFlow dataFlow) {
        super(dataFlow.getAnalyzer().getJavaDataFlow(), dataFlow.getAnalyzer().getAnnotationService());
        this.cppDataFlow = dataFlow;
    }

    @Override
    public void resolve(CtElement element) {
        // Covers both method calls and constructor calls; any other element returns at once.
        if (!(element instanceof CtAbstractInvocation)) return;
        CtAbstractInvocation<?> inv = (CtAbstractInvocation<?>) element;
        // The declaring type can be null when it cannot be resolved, so it is checked before its
        // qualified name is read.
        if (inv.getExecutable().getDeclaringType() != null) {
            if (inv.getExecutable().getDeclaringType().getQualifiedName().equals("java.lang.Integer")) {
                if (inv.getExecutable().getSimpleName().equals("parseInt")) {
                    // Only the one-argument form, e.g. parseInt("42"); parseInt(s, 16) with a
                    // radix is skipped.
                    if (inv.getArguments().size() == 1) {
                        // A tainted argument makes the parsed result a precise int value
                        List<TaintResult> result = scan(inv.getArguments().get(0));
                        // Null or empty results, or results with no tainted entry, leave the
                        // invocation's value untouched.
                        if (result != null && !result.isEmpty() && result.stream().anyMatch(TaintResult::isTainted)) {
                            cppDataFlow.setValue((CtExpression) inv, cppDataFlow.generateIntPreciseValue());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new TaintRuleStrategy() {
            // A parameter is a source only inside a method, not a constructor or lambda, that
            // carries the controller or main flag.
            @Override public boolean isSource(CtElement chainElement, CtExecutable<?> currentExecutable) {
                if (chainElement instanceof CtParameterReference) {
                    if (currentExecutable instanceof CtMethod) {
                        return containsAnnotation(FlagAnnotation.CONTROLLER_METHOD, currentExecutable) ||
                                containsAnnotation(FlagAnnotation.MAIN_METHOD, currentExecutable);
                    }
                } else if (chainElement instanceof CtInvocation) {
                    return containsAnnotation(FlagAnnotation.COMMON_SOURCE, chainElement);
                }
                return false;
            }

            // With no sinks, the scan only reports whether taint reaches the argument.
            @Override public boolean isSink(CtElement chainElement) {
                return false;
            }

            @Override public boolean isStringsOnly() {
                return false;
            }

            @Override public boolean isTypeIgnored(CtTypeReference<?> type) {
                return false;
            }

            @Override public boolean isBlackListCommonSanitization(CtElement element) {
                return false;
            }

            @Override public boolean isCommonSanitization(CtElement inv) {
                return false;
            }

            @Override public boolean isPushingCollectionMethod(CtInvocation<?> invocation) {
                return containsAnnotation(FlagAnnotation.PUSHING_METHOD, invocation);
            }

            @Override public boolean isSanitized(CtElement el, Context context) {
                return false;
            }

            @Override public boolean isSourceFirstElementsOnly() {
                return true;
            }

            @Override public boolean isBranchDirectionReversed(CtElement chainElement) {
                return containsAnnotation(FlagAnnotation.INVERSE_BRANCH_DIRECTION, chainElement);
            }

            @Override public boolean isStringConcatenationMethod(CtInvocation<?> invocation) {
                return containsAnnotation(FlagAnnotation.STRING_CONCAT, invocation);
            }
        };
    }

}
