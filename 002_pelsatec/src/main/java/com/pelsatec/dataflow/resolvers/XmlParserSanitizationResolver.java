/*
 * Decides, for each invocation flagged as an XML parsing sink, whether the object it is called on
 * can carry data from a configured source, and flags the invocation as sanitized when it cannot.
 * The sanitization flag, source flag and rule class are fixed at construction, so one class can
 * serve several rules. resolve runs the scan with its own rule class rather than through scan,
 * keeps the latest results for getDeclarationPlaces, and writes the flag back through the
 * annotation service. The strategy recognises sources and sanitizers only by those flags,
 * including field contracts on called methods.
 */
package com.pelsatec.dataflow.resolvers;

import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtTypeReference;

public class XmlParserSanitizationResolver extends AbstractResolver {
    private final FlagAnnotation sanitizationAnnotation;
    private final FlagAnnotation sourceAnnotation;
    private final Class<?> ruleClass;

    /**
     * Null until the first sink is scanned, then replaced on every sink, so it holds only the most
     * recent scan's results.
     */
    private List<TaintResult> declarationPlaces;

    public XmlParserSanitizationResolver(DataFlow dataFlow,
                                         AnnotationService service,
                                         FlagAnnotation sanitizationAnnotation,
                                         FlagAnnotation sourceAnnotation,
                                         Class<?> ruleClass) {
        super(dataFlow, service);
        this.sanitizationAnnotation = sanitizationAnnotation;
        this.sourceAnnotation = sourceAnnotation;
        this.ruleClass = ruleClass;
    }

    public List<TaintResult> getDeclarationPlaces() {
        return this.declarationPlaces;
    }

    @Override
    public void resolve(CtElement element) {
        // An invocation that already has the sanitization flag is not scanned again.
        if (
                !(element instanceof CtInvocation) ||
                        this.containsAnnotation(this.sanitizationAnnotation, element)
        ) return;
        CtInvocation<?> invocation = (CtInvocation<?>) element;
        // The parsing call is sanitized when its target is not reached by a tainted source
        if (this.containsAnnotation(FlagAnnotation.XML_PARSING_SINK, invocation)) {
            // Scans only the receiver expression, not the arguments, and tags the scan with
            // ruleClass instead of getClass().
            List<TaintResult> result = this.dataFlow.scanTaint(invocation.getTarget(), this.getStrategy(), this.ruleClass);
            this.declarationPlaces = result;
            // Null, empty or all-untainted results add the flag; one tainted result, e.g. a parser
            // reached by a source-flagged call, leaves the call unflagged.
            if (result == null || result.isEmpty() || result.stream().noneMatch(TaintResult::isTainted))
                this.annotationService.addAnnotation(invocation, this.sanitizationAnnotation);
        }
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new TaintRuleStrategy() {
            @Override public boolean isSource(CtElement chainElement, CtExecutable<?> currentExecutable) {
                return containsAnnotation(sourceAnnotation, chainElement);
            }

            @Override
            public boolean isSink(CtElement chainElement) {
                return false;
            }

            @Override public boolean isSanitized(CtElement chainElement, Context context) {
                // Sanitized if the element carries the flag itself, or if it is a call whose
                // method declaration holds a field contract with that flag for the field being
                // tracked in the context.
                return containsAnnotation(sanitizationAnnotation, chainElement) || chainElement instanceof CtInvocation &&
                        context.getCurrentVariable() instanceof CtFieldReference &&
                        containsMethodFieldAnnotation(sanitizationAnnotation, (CtInvocation<?>) chainElement, (CtFieldReference<?>) context.getCurrentVariable());
            }

            @Override public boolean isBranchDirectionReversed(CtElement chainElement) {
                return containsAnnotation(FlagAnnotation.INVERSE_BRANCH_DIRECTION, chainElement);
            }

            @Override public boolean isStringConcatenationMethod(CtInvocation<?> inv) {
                return false;
            }

            @Override public boolean isStringsOnly() {
                return false;
            }

            @Override public boolean isTypeIgnored(CtTypeReference<?> type) {
                return false;
            }

            @Override public boolean isBlackListCommonSanitization(CtElement chainElement) {
                return false;
            }

            @Override public boolean isCommonSanitization(CtElement inv) {
                return false;
            }

            @Override public boolean isPushingCollectionMethod(CtInvocation<?> invocation) {
                return containsAnnotation(FlagAnnotation.PUSHING_METHOD, invocation);
            }

            @Override public boolean isSourceFirstElementsOnly() {
                return false;
            }
        };
    }
}
