package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;

public class V5302 extends PelsaTecRule {

    private final PelsaTecRule.Pattern pattern = new PatternBuilder()
            .setMessage("Exception classes should be publicly accessible.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(544)
            .setSastId("OWASP-7.4.2")
            .build();

    public <T> void visitCtClass(CtClass<T> ctClass) {
        // A class with no explicit superclass cannot extend Throwable. Returning here also lets
        // superClassIsThrowable and the getTypeDeclaration call below use getSuperclass() without
        // a null check.
        if (ctClass.getSuperclass() == null) {
            return;
        }

        // do nothing for anonymous classes
        if (ctClass.isAnonymous()) {
            return;
        }

        // do nothing if class is an interface member
        CtType<?> declaringType = ctClass.getDeclaringType();
        if (declaringType != null && declaringType.isInterface()) {
            return;
        }

        // do  nothing for classes which are public and top level
        if (ctClass.isPublic() && ctClass.isTopLevel()) {
            return;
        }

        // do nothing for test and annotated code
        if (isInsideTestSources(ctClass) || isAnnotated("VisibleForTesting")) {
            return;
        }

        // do anything only for subclasses of Throwable
        if (!superClassIsThrowable(ctClass)) {
            return;
        }

        // check for visibility modifier of a superclass
        WarningAdapter warningAdapter = null;
        CtType<?> superClassDeclaration = ctClass.getSuperclass().getTypeDeclaration();
        // A local class is reported whatever its superclass's visibility. Any other class is
        // reported only when it is non-public and its superclass declaration is known and public.
        if ((superClassDeclaration != null && superClassDeclaration.isPublic() && !ctClass.isPublic()) || ctClass.isLocalType()) {
            warningAdapter = pattern.add(ctClass);
        }

        // check for enclosing class visibility modifier
        CtElement parentClass = ctClass.getParent();
        if (parentClass instanceof CtClass) {
            if (!((CtClass<?>) parentClass).isPublic()) {
                // The same warning is reused so a class failing both checks is reported once. The
                // non-public enclosing class is added to it as an extra position.
                if (warningAdapter == null) {
                    warningAdapter = pattern.add(ctClass);
                }
                warningAdapter.addSourcePosition(parentClass, getModule());
            }
        }
    }

    /**
     * Follows getSuperclass() until it returns null and compares that last type with Throwable.
     * The caller has already ensured ctClass has a superclass, so the first call is non-null.
     */
    private boolean superClassIsThrowable(@NotNull CtClass<?> ctClass) {
        CtTypeReference<?> superClass = ctClass.getSuperclass();
        while (superClass.getSuperclass() != null) {
            superClass = superClass.getSuperclass();
        }
        return Objects.equals(superClass.getQualifiedName(), "java.lang.Throwable");
    }
}
