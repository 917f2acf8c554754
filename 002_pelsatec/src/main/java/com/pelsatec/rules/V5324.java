/*
 * Open-redirect taint rule. It supplies TaintRule with LEVEL_1 metadata, the redirect sanitization
 * and sink flags and a message template. It limits itself to web sources through isOnlyWebSource
 * and filters taint results in buildRule.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.TaintFlag;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.declaration.CtElement;

public class V5324 extends TaintRule {
    private final PatternBuilder rule = new PatternBuilder()
            .setMessage("Possible open redirect vulnerability. Potentially tainted data is used in the URL.")
            .setLevel(WarningLevel.LEVEL_1)
            .setSastId("OWASP-5.1.5")
            .setSecId("SEC-TAINT")
            .setCwe(601);

    @Override
    protected PatternBuilder getPatternBuilder() {
        return rule;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.REDIRECT_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.REDIRECT_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        return "Possible open redirect vulnerability. Potentially tainted data " + prefix + " '%s' " + type
                + " is used in the URL.";
    }

    @Override
    protected PelsaTecRule.Pattern buildRule(TaintResult res, String prefix, String type, CtElement sink) {
        // A taint result carrying RIGHT_PART_OF_CONCAT returns null, so no pattern is built for
        // it; every other result goes to the inherited buildRule unchanged.
        if (res.hasFlag(TaintFlag.RIGHT_PART_OF_CONCAT)) {
            return null;
        }
        return super.buildRule(res, prefix, type, sink);
    }

    @Override
    protected boolean isOnlyWebSource() {
        return true;
    }
}
