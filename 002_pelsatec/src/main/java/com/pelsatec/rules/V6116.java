/*
 * Reports classes, enums and anonymous classes that do not implement Closeable but have a close
 * method that actually closes one of their resource fields. Both visitor methods pass the type to
 * apply. apply skips test sources and Closeable implementers, finds the close method, and asks
 * isAnyResourceClosed whether that method closes a field. Anonymous classes get a message with no
 * name, and all other types get their simple name.
 */
package com.pelsatec.rules;

import com.pelsatec.utility.closeable.CloseableFieldsAnalyzer;
import com.pelsatec.utility.closeable.FieldMetaInfo;
import com.pelsatec.utility.closeable.MethodMetaInfo;
import com.pelsatec.warnings.WarningLevel;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtMethod;

public class V6116 extends PelsaTecRule {
    private final Pattern classRule = new PatternBuilder()
            .setMessage("The '%s' class does not implement the Closeable interface, but it contains the 'close' method that releases resources.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(459)
            .setSecId("SEC-LEAKS")
            .build();

    private final Pattern anonymousClassRule = new PatternBuilder()
            .setMessage("The anonymous class does not implement the Closeable interface, but it contains the 'close' method that releases resources.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(459)
            .setSecId("SEC-LEAKS")
            .build();

    /**
     * Enums are classes in the Spoon model, so they take the same path as ordinary classes.
     */
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
        apply(ctEnum);
    }

    @Override
    public <T> void visitCtClass(@NotNull CtClass<T> ctClass) {
        apply(ctClass);
    }

    public void apply(@NotNull CtClass<?> ctClass) {
        if (isInsideTestSources(ctClass) || CloseableFieldsAnalyzer.hasCloseableInterface(ctClass.getReference(), true)) return;
        CtMethod<?> closeMethod = CloseableFieldsAnalyzer.findCloseMethod(ctClass);
        if (closeMethod == null) return;
        if (!isAnyResourceClosed(ctClass, closeMethod)) return;
        // An anonymous class has no meaningful simple name, so its message has no placeholder to
        // fill.
        if (ctClass.isAnonymous()) {
            anonymousClassRule
                    .add(closeMethod)
                    .addSourcePosition(ctClass, getModule());
        } else {
            classRule
                    .add(closeMethod, ctClass.getSimpleName())
                    .addSourcePosition(ctClass, getModule());
        }
    }

    /**
     * Builds a CloseableFieldsAnalyzer with depth 1, and its steps must run in this order. Fields
     * are collected first, and the method returns false if there are none. Then the closing
     * methods are found, and the scan marks fields as closed.
     */
    private boolean isAnyResourceClosed(@NotNull CtClass<?> ctClass, @NotNull CtMethod<?> closeMethod) {
        byte depth = 1;
        CloseableFieldsAnalyzer closeableFieldsAnalyzer = new CloseableFieldsAnalyzer(ctClass, depth);
        closeableFieldsAnalyzer.findCloseableFields();
        if (closeableFieldsAnalyzer.areNoCloseableFields()) return false;
        closeableFieldsAnalyzer.findMethodsThatCloseArgument();
        closeableFieldsAnalyzer.scan();
        // A field counts only if one of the methods closing it resolves to the same declaration as
        // closeMethod, so a field closed only in some other method leaves the result false.
        return closeableFieldsAnalyzer.getCloseableFields().stream()
                .filter(FieldMetaInfo::isClosed)
                .anyMatch(field -> field.getMethodsWithFieldClosingInside().stream()
                        .map(MethodMetaInfo::getMethod)
                        .anyMatch(method -> method.getReference().getExecutableDeclaration().equals(closeMethod))
                );
    }
}
