/*
 * Reflection-injection taint rule. It gives TaintRule its metadata, the REFLECTION_SANITIZATION
 * and REFLECTION_INJECTION_SINK flags, a message template and a source test, and keeps the
 * inherited sink choice.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;

import java.util.Optional;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtParameterReference;

public class V5322 extends TaintRule {

    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(470)
            .setSecId("SEC-TAINT")
            .setMessage("Possible reflection injection. Potentially tainted data is used to select class or method.");

    @Override
    protected PatternBuilder getPatternBuilder() {
        return ruleBuilder;
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.REFLECTION_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.REFLECTION_INJECTION_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        // Format string with one '%s' slot placed between prefix and type.
        return "Potentially tainted data " + prefix + " '%s' " + type + " is used to select class or method.";
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new DefaultStrategy() {
            @Override
            public boolean isSource(CtElement el, CtExecutable<?> currentExecutable) {
                // Parameters are sources only inside a non-null CtMethod flagged MAIN_METHOD or
                // CONTROLLER_METHOD; Optional.ofNullable turns a null executable into false.
                if(el instanceof CtParameterReference) {
                    return Optional.ofNullable(currentExecutable)
                            .filter(parent -> parent instanceof CtMethod)
                            .filter(parent -> hasAnnotation(parent, FlagAnnotation.MAIN_METHOD)
                                    || hasAnnotation(parent, FlagAnnotation.CONTROLLER_METHOD))
                            .isPresent();
                }

                // Invocations are sources exactly when annotationService lists COMMON_SOURCE for
                // them; every other element kind is never a source.
                if(el instanceof CtInvocation) {
                    return annotationService.getAnnotations(el).contains(FlagAnnotation.COMMON_SOURCE);
                }

                return false;
            }
        };
    }
}
