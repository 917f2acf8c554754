/*
 * Configures the generic taint check from TaintRule for SQL injection. It supplies the messages,
 * the pattern builder, and the sanitization and sink annotations that mark where tainted data is
 * cleaned or used to build SQL. It also narrows which public-method parameters count as sources.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.visitors.StringConcatenationVisitor;

import java.util.Objects;
import java.util.Optional;

import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.reference.CtParameterReference;

public class V5309 extends TaintRule {

    private final PelsaTecRule.PatternBuilder ruleBuilder = new PatternBuilder().setCwe(89)
            .setSastId("OWASP-5.3.4, OWASP-5.3.5")
            .setSecId("SEC-TAINT")
            .setMessage("Possible SQL injection. Potentially tainted data is used to create SQL command.");

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        // For prefix "P" and type "T" the text reads "...tainted data P '%s' T is used...", with
        // '%s' left in place for later formatting.
        return "Possible SQL injection. Potentially tainted data " + prefix + " '%s' " + type + " is used to create SQL command.";
    }

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.SQL_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.SQL_INJECTION_SINK;
    }

    @Override
    protected boolean useAsPublicConsideredSource(CtParameterReference<?> parameter, CtExecutable<?> executable) {
        // The parameter is found by comparing references; if none matches, the Optional is empty
        // and the result is false without any data-flow lookup.
        Optional<CtParameter<?>> parameterOptional = executable.getParameters().stream().filter(p -> p.getReference().equals(parameter)).findFirst();
        // A parameter counts only if at least one of its usages involves string concatenation;
        // requireNonNull throws NullPointerException when getJavaDataFlow returns null.
        return parameterOptional.isPresent() && Objects.requireNonNull(getJavaDataFlow()).getVariableUsages(parameterOptional.get()).anyMatch(StringConcatenationVisitor::hasConcatenation);
    }
}
