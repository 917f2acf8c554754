/*
 * Reports Closeable fields of a class or enum that are never released anywhere inside that class.
 * Test sources and abstract classes are skipped. So are classes that themselves implement a
 * closeable interface without a default or final close in their hierarchy. V6115 checks exactly
 * those classes, so each non-test, non-abstract class is checked by one of the two rules.
 */
package com.pelsatec.rules;

import com.pelsatec.utility.closeable.CloseableFieldsAnalyzer;
import com.pelsatec.utility.closeable.FieldMetaInfo;
import com.pelsatec.warnings.WarningLevel;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtField;

/**
 * If a class contains a Closeable field, but the resources that the field is holding
 * are not released inside the class, this can result in resource leaks.
 */
public class V6114 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The '%s' class contains the '%s' Closeable field, "
                    + "but the resources that the field is holding are not released inside the class.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(404)
            .setSecId("SEC-LEAKS")
            .build();

    private final Pattern ruleAnonymousClass = new PatternBuilder()
            .setMessage("The anonymous class contains the '%s' Closeable field, "
                    + "but the resources that the field is holding are not released inside the class.")
            .setLevel(WarningLevel.LEVEL_2)
            .setCwe(404)
            .setSecId("SEC-LEAKS")
            .build();

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
        // In Spoon an enum is a `CtClass`, so enums go through the same check.
        apply(ctEnum);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> void visitCtClass(@NotNull CtClass<T> ctClass) {
        apply(ctClass);
    }

    private boolean isRuleException(@NotNull CtClass<?> ctClass) {
        return isInsideTestSources(ctClass)
                || ctClass.isAbstract()
                || (CloseableFieldsAnalyzer.hasCloseableInterface(ctClass.getReference(), true)
                && !CloseableFieldsAnalyzer.isTypeHaveDefaultOrFinalCloseInHierarchy(ctClass,
                CloseableFieldsAnalyzer.findCloseMethod(ctClass)));
    }

    /**
     * {@inheritDoc}
     */
    public void apply(@NotNull CtClass<?> ctClass) {
        if (isRuleException(ctClass)) {
            return;
        }

        // The analyzer is called in this order: collect the fields, find the methods that close
        // their argument, then scan.
        CloseableFieldsAnalyzer closeableFieldsAnalyzer = new CloseableFieldsAnalyzer(ctClass);
        closeableFieldsAnalyzer.findCloseableFields();

        // An early exit that skips the method search and the scan when the class has no closeable
        // fields.
        if (closeableFieldsAnalyzer.areNoCloseableFields()) {
            return;
        }

        closeableFieldsAnalyzer.findMethodsThatCloseArgument();
        closeableFieldsAnalyzer.scan();

        // Checked again after scanning, so nothing is reported when no closeable fields remain.
        if (closeableFieldsAnalyzer.areNoCloseableFields()) {
            return;
        }

        for (FieldMetaInfo fieldMetaInfo : closeableFieldsAnalyzer.getCloseableFields()) {
            // Fields found closed anywhere in the class are skipped.
            if (fieldMetaInfo.isClosed()) {
                continue;
            }
            CtField<?> field = fieldMetaInfo.getField();

            // The anonymous-class pattern has only the field slot, so no class name is passed.
            if (ctClass.isAnonymous()) {
                ruleAnonymousClass.add(field, field.getSimpleName());
            } else {
                rule.add(field, ctClass.getSimpleName(), field.getSimpleName());
            }
        }
    }
}
