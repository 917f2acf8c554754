/*
 * Configures the path-traversal taint rule. Sinks carry PATH_TRAVERSAL_SINK and sanitizers carry
 * PATH_TRAVERSAL_SANITIZATION, and the base TaintRule runs the scan using these overrides. The
 * strategy follows non-string values but skips primitives. It treats a sanitizing call made on the
 * result of a normalizing call as a reversed-branch check. Parameters of public methods and of
 * main are not taken as sources. ObjectMapper calls are narrowed by the type of their first
 * argument.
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
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class V5332 extends TaintRule {

    /**
     * One builder shared by every finding of this rule, returned from getPatternBuilder. It
     * carries CWE 22 and the short message; getExtendedMessage supplies the per-finding text.
     */
    private final PelsaTecRule.PatternBuilder ruleBuilder = new PelsaTecRule.PatternBuilder().setCwe(22).setSecId("SEC-TAINT")
            .setMessage("Possible path traversal vulnerability. Potentially tainted data might be used " +
                    "to access files or folders outside a target directory.");

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new TaintRule.DefaultStrategy() {

            @Override
            public boolean isBranchDirectionReversed(CtElement chainElement) {
                // Only method calls can qualify, so constructor calls, field reads and other
                // elements answer false.
                if (!(chainElement instanceof CtInvocation)) return false;
                CtInvocation<?> invocation = (CtInvocation<?>) chainElement;
                Annotations annotations = annotationService.getAnnotations(chainElement);
                if (annotations.contains(FlagAnnotation.NORMALIZED_PATH_TRAVERSAL_SANITIZATION)) {
                    CtExpression<?> target = invocation.getTarget();
                    // The receiver must itself be a call, either a method or a constructor call,
                    // flagged PATH_NORMALIZATION, so a check made on a normalized result
                    // qualifies. The same check made on a plain variable falls through to false.
                    if (target instanceof CtAbstractInvocation<?>) {
                        Annotations targetAnnotations = annotationService.getAnnotations(target);
                        return targetAnnotations.contains(FlagAnnotation.PATH_NORMALIZATION);
                    }
                }
                return false;
            }

            @Override
            public boolean isBlackListCommonSanitization(CtElement element) {
                // Applies the same normalized-then-checked test, so the calls that reverse branch
                // direction are exactly those treated as blacklist-style sanitization.
                return isBranchDirectionReversed(element);
            }

            @Override
            public boolean isStringsOnly() {
                // Returning false means the scan is not limited to strings, so File, Path or
                // similar objects can carry taint.
                return false;
            }

            @Override
            public boolean isTypeIgnored(CtTypeReference<?> type) {
                // Primitive-typed values are not tracked for this rule.
                return ignorePrimitives().test(type);
            }

        };
    }

    @Override
    protected boolean isPublicConsideredSource() {
        // Parameters of public methods are not taken as taint sources here.
        return false;
    }

    @Override
    protected boolean isMainConsideredSource() {
        return false;
    }

    @Override
    protected boolean isInvocationCorrectHook(CtAbstractInvocation<?> inv) {
        // for ObjectMapper calls, only a File, Path, URL or URI first argument counts
        CtExecutableReference<?> executable = inv.getExecutable();
        CtTypeReference<?> declaringType = executable.getDeclaringType();
        // Calls declared on any other type are accepted unchanged.
        if (!"com.fasterxml.jackson.databind.ObjectMapper".equals(declaringType.getQualifiedName())) return true;

        List<CtExpression<?>> arguments = inv.getArguments();
        // A call with no arguments keeps the default answer of true.
        if (arguments.isEmpty()) return true;
        // Example: readValue(file, Foo.class) with a File first argument passes. readValue(json,
        // Foo.class) with a String first argument returns false, so parsing in-memory text does
        // not count as file access.
        return RulesUtils.isSubtypeOf(arguments.get(0),
                "java.io.File", "java.nio.file.Path",
                "java.net.URL", "java.net.URI");
    }

    @Override
    protected PelsaTecRule.PatternBuilder getPatternBuilder() {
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
        // The '%s' placeholder is left in the returned text unformatted.
        return "Possible path traversal vulnerability. Potentially tainted data " + prefix + " '%s' " + type + " might be used to access files or folders outside a target directory.";
    }

}
