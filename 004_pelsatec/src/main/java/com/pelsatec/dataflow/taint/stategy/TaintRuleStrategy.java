package com.pelsatec.dataflow.taint.stategy;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtTypeReference;

/**
 * Rule set deciding which elements count as sources, sinks and sanitization for one taint check.
 */
public abstract class TaintRuleStrategy {

    /**
     * The enclosing executable is passed so a source decision can depend on where the element
     * sits, not just on the element.
     */
    public abstract boolean isSource(CtElement element, CtExecutable<?> elementExecutable);

    public abstract boolean isSink(CtElement element);

    /**
     * @return true if dataflow has been stopped and ctElement:operation can be interpreted as sanitization
     */
    public abstract boolean isSanitized(CtElement ctElement, Context dataFlowContext);

    public abstract boolean isBranchDirectionReversed(CtElement element);

    public abstract boolean isStringConcatenationMethod(CtInvocation<?> ctElement);

    public abstract boolean isStringsOnly();

    public abstract boolean isTypeIgnored(CtTypeReference<?> type);

    public abstract boolean isBlackListCommonSanitization(CtElement element);

    public abstract boolean isCommonSanitization(CtElement element);

    public abstract boolean isPushingCollectionMethod(CtInvocation<?> ctInvocation);

    public abstract boolean shouldScanArgumentsOf(CtInvocation<?> ctInvocation);

    /**
     * Returns whether only the first arguments of a method call can be source elements.
     */
    public abstract boolean isSourceFirstElementsOnly();

}
