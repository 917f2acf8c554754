/*
 * Configures a server-side request forgery taint rule. Sinks carry SSRF_SINK and sanitizers
 * SSRF_SANITIZATION, and only web data counts as a source. The strategy is widened beyond strings;
 * everything else is left to TaintRule.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

public class V5334 extends TaintRule {

    private final PelsaTecRule.PatternBuilder ruleBuilder = new PelsaTecRule.PatternBuilder()
            .setMessage("Possible server-side request forgery. Potentially tainted data in the URL is used to access a remote resource.")

            .setSecId("SEC-TAINT")
            .setSastId("OWASP-5.2.6")
            .setCwe(918);

    @Override
    protected boolean isOnlyWebSource() {
        // Only web-facing data is taken as a source here.
        return true;
    }

    @Override
    protected PelsaTecRule.PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.SSRF_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.SSRF_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
            // The '%s' placeholder stays in the text unformatted.
            return "Possible server-side request forgery. Potentially tainted data " +
                    prefix + " '%s' " + type + " is used to access a remote resource.";
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new TaintRule.DefaultStrategy() {
            @Override
            public boolean isStringsOnly() {
                // Returning false lets non-string values, such as URL or URI objects, carry taint
                // to the sink.
                return false;
            }
        };
    }
}
