/*
 * Reports single-argument calls whose argument is the same expression as the receiver, like
 * `x.equals(x)` or `list.addAll(list)`, under CWE 688. visitCtInvocation filters out receivers and
 * declaring types where this is expected, then picks a level. The level is lowered inside test
 * sources and raised when the argument is a parameter or local sharing its name with a field of
 * the enclosing class, as in `name.equals(name)` where `this.name` exists. Warnings that end at
 * LEVEL_3, or whose call the dataflow contract flags as NotEquals, are not emitted.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.Constraint;
import com.pelsatec.core.JavaContext;
import com.pelsatec.core.Result;
import com.pelsatec.dataflow.MethodAnnotation;
import com.pelsatec.warnings.WarningLevel;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.reference.CtLocalVariableReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;

public class V6100 extends PelsaTecRule {
    private final Pattern pattern = new PatternBuilder()
            .setMessage("An object is used as an argument to its own method. Consider checking the first actual argument of the '%s' method.")
            .setCwe(688)
            .build();

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        CtExpression<?> target = inv.getTarget();
        // Calls without a receiver, or on `this`, a `new` expression or a type name, are not
        // considered, and exactly one argument is required.
        if (target == null || inv.getArguments().size() != 1 || target instanceof CtThisAccess || target instanceof CtConstructorCall || target instanceof CtTypeAccess)
            return;
        CtExpression<?> firstArgument = inv.getArguments().get(0);
        // An argument that is a class literal, as in `foo(Bar.class)`, is skipped.
        if (firstArgument instanceof CtFieldRead && ((CtFieldRead<?>) firstArgument).getVariable().getSimpleName().equals("class"))
            return;
        // When the receiver is itself a call, as in `get().add(get())`, the two calls may yield
        // different objects, so checking continues only if that method's annotation marks it pure.
        if (target instanceof CtAbstractInvocation) {
            Annotation annotation = getMethodAnnotation((CtAbstractInvocation) target);
            if (!annotation.getPure()) return;
        }
        // Objects.equals here relies on Spoon's element equality, comparing receiver and argument
        // as expressions rather than by identity.
        if (!Objects.equals(firstArgument, target))
            return;
        CtTypeReference<?> classReference = inv.getExecutable().getDeclaringType();
        // Locale, RxJava and Reactive Streams types, and any type whose qualified name contains
        // `.math.` or starts with `math.`, such as java.math.BigInteger, are never reported.
        if (classReference != null && isExcludedPackages(classReference))
            return;

        WarningLevel warningLevel = WarningLevel.LEVEL_2;
        if (isInsideTestSources(inv))
            warningLevel = warningLevel.decrease();
        if (firstArgument instanceof CtVariableRead) {
            CtVariableReference<?> argument = ((CtVariableRead<?>) firstArgument).getVariable();
            CtClass<?> enclosingClass = (CtClass<?>) inv.getParent(CtClass.class);
            if ((argument instanceof CtParameterReference || argument instanceof CtLocalVariableReference) &&
                    enclosingClass != null && isFirstArgumentHidesField(enclosingClass, argument.getSimpleName()))
                warningLevel = warningLevel.increase();
        }
        // Whatever the adjustments above produce, a final LEVEL_3 suppresses the warning.
        if (warningLevel == WarningLevel.LEVEL_3)
            return;
        if (isContractFailure(inv))
            return;

        pattern
                .add(inv, inv.getExecutable().getSimpleName())
                .setLevel(warningLevel);
    }

    private boolean isFirstArgumentHidesField(@NotNull CtClass<?> ctClass, String firstArgumentName) {
        return ctClass.getFields().stream().anyMatch(field -> Objects.equals(field.getSimpleName(), firstArgumentName));
    }

    private boolean isExcludedPackages(@NotNull CtTypeReference<?> classReference) {
        String qualifiedName = classReference.getQualifiedName();
        return Objects.equals(qualifiedName, "java.util.Locale") ||
                qualifiedName.startsWith("io.reactivex.") ||
                qualifiedName.startsWith("org.reactivestreams.") ||
                qualifiedName.contains(".math.") ||
                qualifiedName.startsWith("math.");
    }

    /**
     * True only when dataflow has a context for this call whose contract result is not Ok and
     * whose constraint is NotEquals; a missing annotation, context or constraint yields false and
     * the warning goes ahead.
     */
    private boolean isContractFailure(CtInvocation<?> inv) {
        MethodAnnotation annotation = getDataFlow().getMethodAnnotation(inv);
        if (annotation == null)
            return false;
        JavaContext context = annotation.getContext();
        if (context == null)
            return false;
        Result res = context.getContractResult();
        if (res == Result.Ok)
            return false;
        Optional<Constraint> contractType = context.getContractType();
        return contractType.isPresent() && contractType.get() == Constraint.NotEquals;
    }
}
