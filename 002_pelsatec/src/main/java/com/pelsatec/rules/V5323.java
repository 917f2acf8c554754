/*
 * CORS taint rule that reports tainted values reaching the Access-Control-Allow-Origin header at
 * LEVEL_1, using the CORS sanitization and sink flags. isOnlyWebSource returns true, and findSinks
 * narrows each call to its header-value argument.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.core.OptionalStringView;
import com.pelsatec.warnings.WarningLevel;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtExpression;

public class V5323 extends TaintRule {

    private final PatternBuilder rule = new PatternBuilder()
            .setMessage("Potentially tainted data is used to configure CORS.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(942)
            .setSecId("SEC-TAINT");

    @Override
    protected Collection<CtExpression<?>> findSinks(@NotNull CtAbstractInvocation<?> inv) {
        List<CtExpression<?>> args = inv.getArguments();
        // With fewer than two arguments there is no name and value pair, so the call has no sinks.
        if (args.size() < 2) {
            return List.of();
        }
        // Both of the first two arguments must be typed java.lang.String, and the first must
        // resolve through data flow to exactly one string equal, case-sensitively, to
        // Access-Control-Allow-Origin. For ("Access-Control-Allow-Origin", origin) the sink is
        // origin; an unresolved or different name yields none.
        if (RulesUtils.getTypeName(args.get(0)).equals("java.lang.String")
                && RulesUtils.getTypeName(args.get(1)).equals("java.lang.String")) {
            OptionalStringView headerArg = getValue(args.get(0)).getVirtualValue().getSingletonString();
            if (headerArg.isPresent() && headerArg.get().equals("Access-Control-Allow-Origin")) {
                return List.of(inv.getArguments().get(1));
            } else {
                return List.of();
            }
        } else {
            return List.of();
        }
    }

    @Override
    protected PatternBuilder getPatternBuilder() {
        return rule;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.CORS_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.CORS_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        return "Potentially tainted data " + prefix + " '%s' " + type
                + " is used to define the 'Access-Control-Allow-Origin' header.";
    }

    @Override
    protected boolean isOnlyWebSource() {
        return true;
    }
}
