/*
 * LDAP-injection taint rule that supplies TaintRule with its metadata, its LDAP sanitization and
 * sink flags and a message template, and treats only the second argument of a call as a sink.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;

public class V5321 extends TaintRule {

    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(90)
            .setSastId("OWASP-5.3.7")
            .setSecId("SEC-TAINT")
            .setMessage("Possible LDAP injection. Potentially tainted data is used in a search filter.");

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.LDAP_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.LDAP_INJECTION_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        return "Possible LDAP injection. Potentially tainted data " + prefix + " '%s' " + type
                + " is used in a search filter.";
    }

    @Override
    protected Collection<CtExpression<?>> findSinks(@NotNull CtAbstractInvocation<?> el) {
        List<CtExpression<?>> arguments = el.getArguments();
        // Calls with fewer than two arguments yield no sinks; for arguments (a, b, c) only b is
        // returned, as an immutable one-element list.
        return arguments.size() > 1 ? List.of(arguments.get(1)) : List.of();
    }
}
