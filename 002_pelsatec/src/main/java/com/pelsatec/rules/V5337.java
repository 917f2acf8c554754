/*
 * Configures a NoSQL-injection taint rule on NOSQL_INJECTION_SINK with NOSQL_SANITIZATION. It
 * narrows which public-method parameters count as sources to those the data-flow service shows
 * used in a string concatenation.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.visitors.StringConcatenationVisitor;

import java.util.Objects;
import java.util.Optional;

import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.reference.CtParameterReference;

public class V5337 extends TaintRule {
    private final PelsaTecRule.PatternBuilder ruleBuilder = new PelsaTecRule.PatternBuilder()
            .setCwe(943)
            .setSastId("OWASP-5.3.4")
            .setSecId("SEC-TAINT")
            .setMessage("Possible NoSQL injection. Potentially tainted data is used to create query.");

    @Override
    protected PelsaTecRule.PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.NOSQL_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.NOSQL_INJECTION_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        return "Possible NoSQL injection. Potentially tainted data " +
                prefix + " '%s' " + type + " is used to create query.";
    }

    @Override
    protected boolean useAsPublicConsideredSource(CtParameterReference<?> parameter, CtExecutable<?> executable) {
        // Matches by parameter reference; a reference not among this executable's parameters
        // leaves the optional empty.
        final Optional<CtParameter<?>> parameterOptional = executable.getParameters().stream()
                .filter(p -> p.getReference().equals(parameter))
                .findFirst();

        // With no matching parameter, && short-circuits to false before data flow is touched.
        // Otherwise a missing data-flow service makes requireNonNull throw a NullPointerException.
        // A single usage with concatenation is enough for true.
        return parameterOptional.isPresent() && Objects.requireNonNull(getJavaDataFlow()).getVariableUsages(parameterOptional.get())
                .anyMatch(StringConcatenationVisitor::hasConcatenation);
    }
}
