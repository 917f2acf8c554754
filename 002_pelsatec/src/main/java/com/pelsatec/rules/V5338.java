/*
 * Reports data that flows from zip-slip sources into path-traversal sinks, by configuring the
 * generic taint analysis in TaintRule through overrides. The base class reads the pattern builder,
 * the sink and sanitization annotations and the message template from here. The anonymous strategy
 * decides what counts as a source and which checks count as sanitization. Public method parameters
 * and main arguments are not treated as sources. Calls on Jackson's ObjectMapper pass the
 * invocation hook only when their first argument is a file-like value.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.Annotations;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.List;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class V5338 extends TaintRule {
    /**
     * Holds the warning metadata (CWE 23 and the two classification ids) and is returned unchanged
     * by getPatternBuilder.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(23)
            .setSecId("SEC-TAINT")
            .setSastId("OWASP-5.1.4")
            .setMessage("Possible Zip Slip vulnerability. Potentially tainted data might be used to extract the file.");

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.PATH_TRAVERSAL_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.PATH_TRAVERSAL_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        // Only prefix and type are spliced in here; the '%s' stays in the result as a format
        // placeholder that is filled in later.
        return "Possible Zip Slip vulnerability. Potentially tainted data " +
                prefix + " '%s' " + type + " might be used to extract the file.";
    }

    @Override
    protected boolean isPublicConsideredSource() {
        // Parameters of public methods are not taken as taint sources by this rule.
        return false;
    }

    @Override
    protected boolean isMainConsideredSource() {
        // Arguments of main are not taken as taint sources either.
        return false;
    }

    @Override
    protected boolean isInvocationCorrectHook(CtAbstractInvocation<?> inv) {
        CtExecutableReference<?> executable;
        executable = inv.getExecutable();
        CtTypeReference<?> declaringType = executable.getDeclaringType();
        if (!"com.fasterxml.jackson.databind.ObjectMapper".equals(declaringType.getQualifiedName())) {
            return true;
        }
        List<CtExpression<?>> arguments = inv.getArguments();
        if (arguments.isEmpty()) {
            return true;
        }
        return RulesUtils.isSubtypeOf(arguments.get(0),
                "java.io.File",
                "java.nio.file.Path",
                "java.net.URL",
                "java.net.URI");
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new DefaultStrategy() {
            @Override
            public boolean isSource(CtElement el, CtExecutable<?> currentExecutable) {
                // Only invocations can be sources; an invocation qualifies when it is not ignored
                // and carries the ZIP_SLIP_SOURCE annotation.
                if (el instanceof CtInvocation<?>) {
                    CtInvocation<?> invocation = (CtInvocation<?>) el;
                    return !isIgnoredSourceInvocation(invocation) &&
                            annotationService.getAnnotations(el).contains(FlagAnnotation.ZIP_SLIP_SOURCE);
                }
                return false;
            }

            @Override
            public boolean isBranchDirectionReversed(CtElement chainElement) {
                // True only for an invocation annotated NORMALIZED_PATH_TRAVERSAL_SANITIZATION
                // whose target is itself an invocation annotated PATH_NORMALIZATION, so the check
                // counts only when it is applied to the result of a normalizing call.
                if (chainElement instanceof CtInvocation<?>) {
                    CtInvocation<?> invocation = (CtInvocation<?>) chainElement;
                    Annotations annotations = annotationService.getAnnotations(chainElement);
                    if (annotations.contains(FlagAnnotation.NORMALIZED_PATH_TRAVERSAL_SANITIZATION)) {
                        CtExpression<?> target = invocation.getTarget();
                        if (target instanceof CtAbstractInvocation<?>) {
                            Annotations targetAnnotations = annotationService.getAnnotations(target);
                            return targetAnnotations.contains(FlagAnnotation.PATH_NORMALIZATION);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean isBlackListCommonSanitization(CtElement element) {
                // Reuses the normalized-check condition above, so the same calls are also treated
                // as black-list sanitization.
                return isBranchDirectionReversed(element);
            }

            @Override
            public boolean isStringsOnly() {
                // Taint is tracked through values of any type, not only strings.
                return false;
            }

            @Override
            public boolean isTypeIgnored(CtTypeReference<?> type) {
                // Only primitive types are excluded from tracking.
                return ignorePrimitives().test(type);
            }
        };
    }
}
