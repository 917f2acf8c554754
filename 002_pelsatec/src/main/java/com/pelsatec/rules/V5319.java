/*
 * Log-injection taint rule. It gives TaintRule its metadata, the LOG_SANITIZATION and
 * LOG_INJECTION_SINK flags, a message template, its own source test and its own sink choice.
 * Sources are parameters of methods flagged MAIN_METHOD or CONTROLLER_METHOD, and invocations
 * flagged COMMON_SOURCE. At a sink call, the String-typed arguments are the sinks.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.matcher.Matcher;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeReference;

public class V5319 extends TaintRule {

    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(117)
            .setSastId("OWASP-7.3.1")
            .setSecId("SEC-TAINT")
            .setMessage("Possible log injection. Potentially tainted data is written into logs.");
    /**
     * Matches type references to java.lang.String; findSinks uses it to keep only String-typed
     * arguments.
     */
    private final Matcher<CtTypeReference<?>> stringMatcher = Matcher.ofClass(String.class).build();

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.LOG_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.LOG_INJECTION_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        // Builds a format string with one '%s' slot between prefix and type; prefix "P" and type
        // "T" give "... tainted data P '%s' T is written into logs."
        return "Possible log injection. Potentially tainted data " + prefix + " '%s' " + type + " is written into logs.";
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new DefaultStrategy() {
            @Override
            public boolean isSource(CtElement el, CtExecutable<?> currentExecutable) {
                // A parameter is a source only when its executable is non-null, is a CtMethod (so
                // constructors and lambdas are excluded) and carries either flag; a null
                // executable becomes false, not an exception.
                if (el instanceof CtParameterReference) {
                    return Optional.ofNullable(currentExecutable)
                            .filter(parent -> parent instanceof CtMethod)
                            .filter(parent -> hasAnnotation(parent, FlagAnnotation.MAIN_METHOD)
                                    || hasAnnotation(parent, FlagAnnotation.CONTROLLER_METHOD))
                            .isPresent();
                }

                if (el instanceof CtInvocation) {
                    return annotationService.getAnnotations(el).contains(FlagAnnotation.COMMON_SOURCE);
                }

                return false;
            }
        };
    }

    @Override
    protected Collection<CtExpression<?>> findSinks(@NotNull CtAbstractInvocation<?> inv) {
        List<CtExpression<?>> args = inv.getArguments();
        // Arguments with no resolved type are dropped before matching; for a call ("id=" + x, obj)
        // where obj is not a String, only the first argument is kept.
        List<CtExpression<?>> stringArguments = args.stream()
                .filter(e -> Objects.nonNull(e.getType()))
                .filter(e -> stringMatcher.matches(e.getType()))
                .collect(Collectors.toList());

        if (!stringArguments.isEmpty()) {
            return stringArguments;
        }

        // Reached only when no argument is String-typed, e.g. a call whose sole argument is an
        // Object.
        return super.findSinks(inv);
    }
}
