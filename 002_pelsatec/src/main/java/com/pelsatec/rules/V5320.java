/*
 * Configuration-setting taint rule. It supplies TaintRule with its metadata, the
 * CONFIGURATION_SANITIZATION and CONFIGURATION_INJECTION_SINK flags and a message template, and
 * leaves sink selection to the inherited findSinks. Its source test is wider for parameters, since
 * any public method counts, and narrower for invocations, since those flagged PROPERTY_SOURCE are
 * excluded.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.Annotations;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtParameterReference;

public class V5320 extends TaintRule {

    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(15)
            .setSecId("SEC-TAINT")
            .setMessage("Use of potentially tainted data in configuration settings may cause security issues.");

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.CONFIGURATION_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.CONFIGURATION_INJECTION_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        // Format string with one '%s' slot placed between prefix and type.
        return "Potentially tainted data " + prefix + " '%s' " + type +
                " is used in configuration settings. This may cause security issues.";
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new DefaultStrategy() {
            @Override
            public boolean isSource(CtElement el, CtExecutable<?> currentExecutable) {
                if (el instanceof CtParameterReference) {
                    // The executable must be a CtMethod; a MAIN_METHOD or CONTROLLER_METHOD flag
                    // makes the parameter a source whatever its visibility, otherwise only public
                    // methods qualify, and a non-method executable falls through to false.
                    if (currentExecutable instanceof CtMethod) {
                        if (hasAnnotation(currentExecutable, FlagAnnotation.MAIN_METHOD)) {
                            return true;
                        }
                        if (hasAnnotation(currentExecutable, FlagAnnotation.CONTROLLER_METHOD)) {
                            return true;
                        }
                        return ((CtMethod<?>) currentExecutable).isPublic();
                    }
                } else if (el instanceof CtInvocation) {
                    // An invocation flagged COMMON_SOURCE is a source unless it is also flagged
                    // PROPERTY_SOURCE; both flags together give false.
                    Annotations annotations = annotationService.getAnnotations(el);
                    return annotations.contains(FlagAnnotation.COMMON_SOURCE)
                            && !annotations.contains(FlagAnnotation.PROPERTY_SOURCE);
                }

                return false;
            }
        };
    }
}
