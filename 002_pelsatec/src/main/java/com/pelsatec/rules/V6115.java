/*
 * Reports Closeable fields of a class implementing Closeable or AutoCloseable that are not
 * released inside its close method. Only non-test, non-abstract closeable classes with no default
 * or final close in their hierarchy are handled, which are exactly the classes V6114 skips. A
 * field closed only outside close is reported at level 3, and a field never closed at level 2.
 * When close exists, its position is attached to the warning.
 */
package com.pelsatec.rules;

import com.pelsatec.utility.closeable.CloseableFieldsAnalyzer;
import com.pelsatec.utility.closeable.FieldMetaInfo;
import com.pelsatec.utility.closeable.MethodMetaInfo;
import com.pelsatec.warnings.WarningLevel;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;

/**
 * Non-closed nested resource
 * <p> The class implements the Closeable or AutoCloseable interface, but a Closeable field
 * is not released inside the 'close' method.
 */
public class V6115 extends PelsaTecRule {
    /**
     * Slots: class name, interface name, field name.
     */
    final String message = "The '%s' class implements %s interface, "
            + "but the '%s' field is not released inside the 'close' method.";

    /**
     * Slots: interface name, field name; no class name is shown for an anonymous class.
     */
    final String anonymousMessage = "The anonymous class implements %s interface, "
            + "but the '%s' field is not released inside the 'close' method.";

    /**
     * A single builder shared by every warning of this rule and reconfigured for each field in
     * `addRuleToField`.
     */
    private final PatternBuilder patternBuilder = new PatternBuilder();

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
        apply(ctEnum);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> void visitCtClass(@NotNull CtClass<T> ctClass) {
        apply(ctClass);
    }


    private boolean isRuleException(@NotNull CtClass<?> ctClass, @Nullable CtMethod<?> closeMethod) {
        return isInsideTestSources(ctClass)
                || ctClass.isAbstract()
                || !CloseableFieldsAnalyzer.hasCloseableInterface(ctClass.getReference(), true)
                || CloseableFieldsAnalyzer.isTypeHaveDefaultOrFinalCloseInHierarchy(ctClass, closeMethod);
    }

    /**
     * {@inheritDoc}
     */
    public void apply(@NotNull CtClass<?> ctClass) {
        // Looked up once and shared by the exception check and every field's warning; it may be
        // null.
        CtMethod<?> closeMethod = CloseableFieldsAnalyzer.findCloseMethod(ctClass);

        if (isRuleException(ctClass, closeMethod)) {
            return;
        }

        // Unlike in V6114, the analyzer is constructed here with a depth of 1.
        byte depth = 1;
        CloseableFieldsAnalyzer closeableFieldsAnalyzer = new CloseableFieldsAnalyzer(ctClass, depth);
        closeableFieldsAnalyzer.findCloseableFields();

        if (closeableFieldsAnalyzer.areNoCloseableFields()) {
            return;
        }

        closeableFieldsAnalyzer.findMethodsThatCloseArgument();
        closeableFieldsAnalyzer.scan();

        if (closeableFieldsAnalyzer.areNoCloseableFields()) {
            return;
        }
        // Names Closeable when the class implements `java.io.Closeable`, and AutoCloseable
        // otherwise.
        String interfaceName = RulesUtils.implementsType(
                ctClass.getReference(),
                "java.io.Closeable",
                true)
                ? "Closeable"
                : "AutoCloseable";

        closeableFieldsAnalyzer.getCloseableFields()
                .forEach(x -> addRuleToField(x, ctClass, closeMethod, interfaceName));
    }

    private void addRuleToField(
            @NotNull FieldMetaInfo analyzingField,
            @NotNull CtClass<?> analyzingClass,
            @Nullable CtMethod<?> closeMethod,
            @NotNull String implementedInterface
    ) {
        // No warning only when the field is closed, close exists, and close is among the methods
        // that close the field.
        if (analyzingField.isClosed()
                && closeMethod != null
                && analyzingField.getMethodsWithFieldClosingInside()
                .stream()
                .map(MethodMetaInfo::getMethod)
                .collect(Collectors.toSet())
                .contains(closeMethod)) {
            return;
        }

        // Level 3 when the field is closed somewhere but not in close (or close is missing), level
        // 2 when it is closed nowhere.
        WarningLevel ruleLevel = analyzingField.isClosed() ? WarningLevel.LEVEL_3 : WarningLevel.LEVEL_2;

        CtField<?> field = analyzingField.getField();
        String usingMessage = analyzingClass.isAnonymous() ? anonymousMessage : message;

        // Message and level vary per field, so both are set again on the shared builder before
        // each build.
        Pattern rule = patternBuilder
                .setMessage(usingMessage)
                .setLevel(ruleLevel)
                .setCwe(404)
                .setSecId("SEC-LEAKS")
                .build();

        WarningAdapter adapter;

        if (analyzingClass.isAnonymous()) {
            adapter = rule.add(field, implementedInterface, field.getSimpleName());
        } else {
            adapter = rule.add(
                    field,
                    analyzingClass.getSimpleName(),
                    implementedInterface,
                    field.getSimpleName()
            );
        }

        // Adds the close method as a second source position, so the warning also shows where close
        // is declared.
        if (closeMethod != null) {
            adapter.addSourcePosition(closeMethod, getModule());
        }
    }
}
