/*
 * Flags permissive CORS origin settings without taint tracking. It reports a '*' origin passed to
 * the listed Spring calls or to setHeader for Access-Control-Allow-Origin, every
 * applyPermitDefaultValues call, and CrossOrigin annotations on classes or methods that are empty
 * or give '*'. Values resolve through data flow, so a variable whose value is '*' counts too.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringView;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Map;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.support.reflect.code.CtNewArrayImpl;
import spoon.support.reflect.declaration.CtAnnotationImpl;

public class V5325 extends PelsaTecRule {
    /**
     * The three patterns share level, CWE and sec id and differ only in message: an empty
     * CrossOrigin, a '*' origin, and applyPermitDefaultValues.
     */
    private final Pattern ruleEmptyParam = new PatternBuilder()
            .setMessage("Setting an empty 'origin' parameter in the 'CrossOrigin' annotation is potentially insecure.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(942)
            .setSecId("SEC-SECURITY")
            .build();
    private final Pattern ruleStarParam = new PatternBuilder()
            .setMessage("Setting the value of the 'Access-Control-Allow-Origin' header to '*' is potentially insecure.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(942)
            .setSecId("SEC-SECURITY")
            .build();

    private final Pattern ruleDefaultValues = new PatternBuilder()
            .setMessage("The 'applyPermitDefaultValues' method sets the value of the 'Access-Control-Allow-Origin' header to '*'. This is potentially insecure.")
            .setLevel(WarningLevel.LEVEL_1)
            .setCwe(942)
            .setSecId("SEC-SECURITY")
            .build();

    /**
     * Qualified names of the only invocations visitCtInvocation inspects; any other call returns
     * at once.
     */
    private final List<String> targetMethods = List.of(
            "org.springframework.web.servlet.config.annotation.CorsRegistration.allowedOrigins",
            "org.springframework.web.cors.CorsConfiguration.applyPermitDefaultValues",
            "org.springframework.web.cors.CorsConfiguration.addAllowedOrigin",
            "jakarta.servlet.http.HttpServletResponse.setHeader");

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        String fullName = RulesUtils.getQualifiedName(inv);
        if (!targetMethods.contains(fullName)) {
            return;
        }

        switch (fullName) {
            case "org.springframework.web.servlet.config.annotation.CorsRegistration.allowedOrigins" -> {
                // Arguments are checked in order and the loop stops at the first '*', so
                // allowedOrigins("a", "*", "*") gets one report.
                for (CtExpression<?> invParam : inv.getArguments()) {
                    if (applyValue(invParam)) {
                        break;
                    }
                }
            }
            // Reported on every call, whatever its arguments.
            case "org.springframework.web.cors.CorsConfiguration.applyPermitDefaultValues" -> ruleDefaultValues.add(inv);
            case "org.springframework.web.cors.CorsConfiguration.addAllowedOrigin" -> {
                applyValue((CtElement) inv.getArguments().get(0));
            }
            case "jakarta.servlet.http.HttpServletResponse.setHeader" -> {
                // The header name must resolve to exactly Access-Control-Allow-Origin before the
                // value argument is checked; other headers and unresolved names are ignored.
                OptionalStringView firstParam = getValue((CtElement) inv.getArguments().get(0)).getVirtualValue().getSingletonString();
                if (firstParam.isPresent()) {
                    if (firstParam.get().equals("Access-Control-Allow-Origin")) {
                        applyValue((CtElement) inv.getArguments().get(1));
                    }
                }
            }
        }
    }

    /**
     * Method annotations are handled when the method's body block is visited, since that block's
     * parent is the CtMethod; nested blocks have other parents and are skipped, and methods
     * without a body are never examined.
     */
    public <T> void visitCtBlock(CtBlock<T> block) {
        var parent = block.getParent();
        if (parent instanceof CtMethod) {
            handleAnnotations(parent.getAnnotations());
        }
    }

    public <T> void visitCtClass(CtClass<T> ctClass) {
        handleAnnotations(ctClass.getAnnotations());
    }

    private void handleAnnotations(List<CtAnnotation<?>> annotations) {
        // Only the first annotation whose printed type name is the CrossOrigin type is handled.
        annotations.stream()
                .filter(ann -> ann != null
                && ann.getAnnotationType().toString().equals("org.springframework.web.bind.annotation.CrossOrigin"))
                .findFirst().ifPresent(this::handleTargetAnnotation);
    }

    private void handleTargetAnnotation(CtAnnotation<?> ann) {
        Map<String, Object> annotationValues = ((CtAnnotationImpl<?>) ann).getElementValues();
        // An annotation with no explicit attributes, such as a bare CrossOrigin, is reported as an
        // empty origin.
        if (annotationValues.isEmpty()) {
            ruleEmptyParam.add(ann);
        } else {
            // Only one key is checked, in the order origins, originPatterns, value. If origins is
            // present, the others are ignored.
            if (annotationValues.containsKey("origins")) {
                handleArrayOfValues(annotationValues.get("origins"));
            } else if (annotationValues.containsKey("originPatterns")) {
                handleArrayOfValues(annotationValues.get("originPatterns"));
            } else if (annotationValues.containsKey("value")) {
                Object originParamValue = annotationValues.get("value");
                // Under value, only a single literal exactly equal to "*" is reported, and it is
                // read directly, without data flow; arrays here are not examined.
                if (originParamValue instanceof CtLiteral) {
                    if (((CtLiteral<?>) originParamValue).getValue().equals("*")) {
                        ruleStarParam.add((CtElement) originParamValue);
                    }
                }
            }
        }
    }

    private void handleArrayOfValues(Object originParamValue) {
        // An array initializer is scanned up to its first '*', a single literal goes straight to
        // applyValue, and any other form is ignored.
        if (originParamValue instanceof CtNewArrayImpl) {
            for (CtExpression<?> annValue : ((CtNewArrayImpl<?>) originParamValue).getElements()) {
                if (applyValue(annValue)) {
                    break;
                }
            }
        } else if (originParamValue instanceof CtLiteral) {
            applyValue((CtLiteral<?>) originParamValue);
        }
    }

    /**
     * Reports the element and returns true when it resolves to '*', which lets callers stop
     * scanning.
     */
    private boolean applyValue(CtElement element) {
        if (isStarValue(element)) {
            ruleStarParam.add(element);
            return true;
        }

        return false;
    }

    private boolean isStarValue(CtElement element) {
        // No single resolved string gives false; otherwise only an exact '*' matches, so ' *' does
        // not.
        OptionalStringView targetString = getDataFlow().getValue(element).getVirtualValue().getSingletonString();

        if (!targetString.isPresent()) {
            return false;
        }

        return targetString.get().equals("*");
    }
}
