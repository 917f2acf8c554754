/*
 * Walks the Spoon accesses of one resource field inside one executable and records on a shared
 * FieldMetaInfo whether the field is initialized, closed or escapes. scanMatches tests each access
 * with ResourceFieldRulePredicate in a fixed order. It follows local variables that copy the field
 * by collecting their accesses with findAllVariableUsagesInMethod and rescanning them. The
 * FieldMetaInfo flags and alias set are changed in place, so one instance gathers results across
 * calls. The other finders collect accesses to a field, or calls to a method, inside an
 * executable; some skip those made through a variable target.
 */
package com.pelsatec.utility.closeable;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class MatchesScanner {

    /**
     * Each access ends the scan at the first decisive finding: an external initialization, a
     * close, or an escape. Local variables that alias the field are followed recursively, each
     * once, with the same arguments, so their findings land on the same FieldMetaInfo.
     */
    public static void scanMatches(@NotNull List<? extends CtVariableAccess<?>> variableAccesses,
                                   @NotNull CtClass<?> ctClass,
                                   @NotNull MethodMetaInfo checkingExecutable,
                                   @NotNull List<CtMethod<?>> methodsWithCloseArgument,
                                   @NotNull FieldMetaInfo variable) {
        // Snapshot of the recorded closing methods before this call. If the size differs after an
        // alias scan, that recursion changed the list, so this scan stops too.
        int methodsWithCloseResourceInsideCount = variable.getMethodsWithFieldClosingInside().size();
        for (CtVariableAccess<?> variableAccess : variableAccesses) {
            CtElement variableAccessParent = variableAccess.getParent();
            // An assignment such as this.res = open() marks the field as initialized and used. The
            // cast below holds because isInitializing only passes accesses whose parent is an
            // assignment. A value counts as an external resource, which ends the scan, when it
            // comes from a non-private method's parameter or from a call not declared in ctClass.
            if (ResourceFieldRulePredicate.isInitializing(variableAccess)) {
                variable.withoutInitializingFlag = false;
                variable.notUsedFlag = false;
                boolean externalResource = ResourceFieldRulePredicate.isExternalResource(
                        ((CtAssignment<?, ?>) variableAccessParent).getAssignment(),
                        checkingExecutable.getMethod(), ctClass);
                if (externalResource) {
                    variable.exceptionFlag = true;
                    return;
                }

            }
            // The access is the target or an argument of a public no-argument void close(), so the
            // current executable is recorded as one that closes the field.
            if (ResourceFieldRulePredicate.isCloseMethodInvocation(variableAccessParent)) {
                variable.addMethod(checkingExecutable);
                variable.notUsedFlag = false;
                return;
            }

            // && binds tighter than ||, giving three escape cases, each of which sets
            // exceptionFlag and stops: passed to a method not declared in ctClass, returned from a
            // non-private method (return res;), or passed to one of methodsWithCloseArgument.
            if (ResourceFieldRulePredicate.isArgumentOfOtherClassMethod(variableAccess, ctClass)
                || checkingExecutable.getMethod() instanceof CtMethod
                && variableAccessParent instanceof CtReturn
                && !((CtMethod<?>) checkingExecutable.getMethod()).isPrivate()
                || methodsWithCloseArgument.stream().anyMatch(x ->
                ResourceFieldRulePredicate.isArgumentOfMethod(x, variableAccessParent))) {

                variable.exceptionFlag = true;
                variable.notUsedFlag = false;
                return;
            }

            // Only a field read that initializes a local, as in Foo f = this.res;, creates an
            // alias here. Declaring it as a try-with-resources resource counts as closing the
            // field; otherwise the alias's own accesses are scanned.
            if (variableAccessParent instanceof CtLocalVariable
                && variableAccess instanceof CtFieldRead) {

                if (ResourceFieldRulePredicate.isUsingInTryWithResources(checkingExecutable.getMethod(),
                        (CtLocalVariable<?>) variableAccessParent)) {
                    variable.addMethod(checkingExecutable);
                    variable.notUsedFlag = false;
                    return;
                } else if (variable.followedAliases.add((CtLocalVariable<?>) variableAccessParent)) {
                    scanMatches(findAllVariableUsagesInMethod(checkingExecutable.getMethod(),
                            (CtLocalVariable<?>) variableAccessParent), ctClass, checkingExecutable,
                            methodsWithCloseArgument, variable);
                }

                // Stop only when the alias scan reached a decisive finding; otherwise keep
                // checking the field's remaining accesses.
                if (variable.exceptionFlag ||
                    methodsWithCloseResourceInsideCount != variable.getMethodsWithFieldClosingInside().size()) {
                    return;
                }
            }

            // Covers a plain reassignment f = res; where this access is the right-hand side. The
            // chain resolves the assigned variable's declaration and keeps it only if it is a
            // local, so writes to fields or parameters give null.
            CtLocalVariable<?> ctLocalVariable = Optional.of(variableAccessParent)
                    .filter(x -> x instanceof CtAssignment)
                    .map(CtAssignment.class::cast)
                    .filter(x -> x.getAssigned() instanceof CtVariableWrite<?>)
                    .filter(x -> x.getAssignment() instanceof CtVariableRead<?>)
                    .filter(x -> ((CtVariableRead<?>) x.getAssignment()).equals(variableAccess))
                    .map(CtAssignment::getAssigned)
                    .map(x -> (CtVariableWrite<?>) x)
                    .map(CtVariableAccess::getVariable)
                    .map(CtVariableReference::getDeclaration)
                    .filter(x -> x instanceof CtLocalVariable<?>)
                    .map(x -> (CtLocalVariable<?>) x)
                    .orElse(null);
            // Handled like the initializer alias above, including the try-with-resources check and
            // the stop after recursion.
            if (ctLocalVariable != null) {
                if (ResourceFieldRulePredicate.isUsingInTryWithResources(checkingExecutable.getMethod(),
                        ctLocalVariable)) {
                    variable.addMethod(checkingExecutable);
                    variable.notUsedFlag = false;
                    return;
                } else if (variable.followedAliases.add(ctLocalVariable)) {
                    scanMatches(findAllVariableUsagesInMethod(checkingExecutable.getMethod(),
                            ctLocalVariable), ctClass, checkingExecutable,
                            methodsWithCloseArgument, variable);
                }

                if (variable.exceptionFlag ||
                    methodsWithCloseResourceInsideCount != variable.getMethodsWithFieldClosingInside().size()) {
                    return;
                }
            }
        }
    }

    @NotNull
    public static List<CtVariableAccess<?>> findAllVariableUsagesInMethod(@NotNull CtExecutable<?> method,
                                                                          @NotNull CtVariable<?> checkingVariable) {
        // Gathers each variable access nested in the executable whose declaration is
        // checkingVariable, by identity or equals. An access whose declaration resolves to null is
        // dropped, since Optional.map turns null into empty.
        return method.getElements(new TypeFilter<CtVariableAccess<?>>(CtVariableAccess.class) {

            @Override
            public boolean matches(CtVariableAccess<?> variableAccess) {
                return Optional.of(variableAccess)
                        .map(CtVariableAccess::getVariable)
                        .map(CtVariableReference::getDeclaration)
                        .filter(variable -> variable == checkingVariable
                                            || variable.equals(checkingVariable)).isPresent();
            }
        });
    }

    @NotNull
    public static List<CtFieldAccess<?>> findAllFieldUsagesInExecutableWithFilter(@NotNull CtExecutable<?> executable,
                                                                                  @NotNull CtField<?> checkingField) {

        return executable.getElements(new TypeFilter<CtFieldAccess<?>>(CtFieldAccess.class) {
            @Override
            public boolean matches(CtFieldAccess<?> fieldAccess) {
                return Optional.of(fieldAccess)
                        .filter(fa -> !(fa.getTarget() instanceof CtVariableRead<?>))
                        .map(CtFieldAccess::getVariable)
                        .map(CtFieldReference::getFieldDeclaration)
                        .filter(field -> field == checkingField || field.equals(checkingField)).isPresent();
            }
        });
    }

    @NotNull
    public static List<CtInvocation<?>> findMethodInvocationInOtherMethod(@NotNull MethodMetaInfo scanningExecutable,
                                                                          @NotNull MethodMetaInfo searchingExecutable) {
        return scanningExecutable.getMethod().getElements(new TypeFilter<CtInvocation<?>>(CtInvocation.class) {

            @Override
            public boolean matches(CtInvocation<?> executable) {
                return Optional.of(executable)
                        .filter(x -> !searchingExecutable.isUsedWithThisInstance()
                                     || !(x.getTarget() instanceof CtVariableRead<?>))
                        .map(CtAbstractInvocation::getExecutable)
                        .map(CtExecutableReference::getDeclaration)
                        .filter(x -> x == searchingExecutable.getMethod()
                                     || x.equals(searchingExecutable.getMethod())).isPresent();
            }
        });
    }
}
