/*
 * Static AST tests that decide what an access or assignment means for a resource field: closing,
 * initializing, external origin, escape as an argument, or use as a try-with-resources resource.
 * Most tests push a Spoon element through an Optional chain, so a failed type check or a null
 * declaration yields false. isArgumentOfOtherClassMethod is the exception: its final isEmpty turns
 * an unresolved callee into true. MatchesScanner uses these tests to classify each field access.
 */
package com.pelsatec.utility.closeable;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtResource;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtModifiable;
import spoon.reflect.declaration.CtTypeMember;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class  ResourceFieldRulePredicate {
    /**
     * Only the callee is checked, not the receiver, so the element may be a close() call on any
     * object the access takes part in.
     */
    public static boolean isCloseMethodInvocation(@NotNull CtElement potentialInvocation) {
        return Optional.of(potentialInvocation)
                .filter(x -> x instanceof CtInvocation<?>)
                .map(x -> (CtInvocation<?>) x)
                .map(CtAbstractInvocation::getExecutable)
                .filter(ResourceFieldRulePredicate::isCloseMethod).isPresent();
    }

    /**
     * a || b && c groups as a || (b && c). The field initializer must be a constructor call, or a
     * call to a method declared in ctClass. A field with no initializer gives false.
     */
    public static boolean isInitializingOutMethod(@NotNull CtField<?> field, @NotNull CtClass<?> ctClass) {
        return Optional.of(field)
                .map(CtField::getAssignment)
                .filter(fieldAssignment -> fieldAssignment instanceof CtConstructorCall<?>
                                           ||  fieldAssignment instanceof CtInvocation<?>
                        && isFromInnerFactoryMethod((CtInvocation<?>) fieldAssignment, ctClass)).isPresent();
    }

    /**
     * All four conditions must hold. For example, public void close() passes, while void
     * close(boolean) or public boolean close() fail.
     */
    public static boolean isCloseMethod(@NotNull CtMethod<?> method) {
        return Optional.of(method)
                .filter(x -> x.getParameters().isEmpty())
                .filter(x -> x.getSimpleName().equals("close"))
                .filter(x -> x.getType().getSimpleName().equals("void"))
                .filter(CtModifiable::isPublic)//TODO: This can lead
                // to error. Catch a case when other method
                // with the same name but differ modifiers is invoked
                .isPresent();
    }

    /**
     * Resolves the reference first; constructors and unresolved references give false.
     */
    public static boolean isCloseMethod(@NotNull CtExecutableReference<?> method) {
        return Optional.of(method)
                .map(CtExecutableReference::getExecutableDeclaration)
                .filter(executable -> executable instanceof CtMethod<?>)
                .map(executable -> (CtMethod<?>) executable)
                .filter(ResourceFieldRulePredicate::isCloseMethod).isPresent();
    }

    /**
     * Checks only that the parent is an invocation whose declaration is method; the access may be
     * its target or one of its arguments.
     */
    public static boolean isArgumentOfMethod(@NotNull CtMethod<?> method, @NotNull CtElement variableAccessParent) {
        return Optional.of(variableAccessParent)
                .filter(x -> x instanceof CtInvocation<?>)
                .map(x -> (CtInvocation<?>) x)
                .map(CtAbstractInvocation::getExecutable)
                .map(CtExecutableReference::getDeclaration)
                .filter(x -> x == method || x.equals(method)).isPresent();
    }

    /**
     * Accesses that are neither reads nor writes give false.
     */
    public static boolean isArgumentOfOtherClassMethod(@NotNull CtVariableAccess<?> targetVariable,
                                                       @NotNull CtClass<?> ctClass) {
        if (!(targetVariable instanceof CtVariableRead<?>) && !(targetVariable instanceof CtVariableWrite<?>)) {
            return false;
        }

        CtElement targetParent = targetVariable.getParent();
        // For foo(this.res = open()) the whole assignment, not the bare access, is the argument,
        // so the assignment is what gets located.
        CtElement analyzedTarget = (targetParent instanceof CtAssignment<?, ?>) ? targetParent : targetVariable;
        CtElement analyzedTargetParent = analyzedTarget.getParent();
        if (!(analyzedTargetParent instanceof CtAbstractInvocation<?>)) {
            return false;
        }
        CtAbstractInvocation<?> abstractInv = (CtAbstractInvocation<?>) analyzedTargetParent;

        // An access that is the invocation's target, as in res.read(), is not an argument and
        // gives false.
        if (!abstractInv.getArguments().contains(analyzedTarget)) {
            return false;
        }

        // isEmpty makes the result true whenever the callee's declaration is not directly inside a
        // class with ctClass's qualified name. For example, helper.consume(res) declared elsewhere
        // gives true, and this.consume(res) gives false.
        return Optional.of(abstractInv)
                .map(CtAbstractInvocation::getExecutable)
                .map(CtExecutableReference::getExecutableDeclaration)
                .map(CtElement::getParent)
                .filter(CtClass.class::isInstance)
                .map(CtClass.class::cast)
                .filter(x -> x.getQualifiedName().equals(ctClass.getQualifiedName()))
                .isEmpty();
    }

    /**
     * True when the access is the left side of an assignment whose right side is neither the
     * access itself nor a literal. For example, res = open() gives true, while res = null and x =
     * res give false.
     */
    public static boolean isInitializing(@NotNull CtVariableAccess<?> variableAccess) {
        return Optional.of(variableAccess.getParent())
                .filter(x -> x instanceof CtAssignment<?, ?>)
                .map(CtAssignment.class::cast)
                .filter(x -> x.getAssignment() != variableAccess
                             && !x.getAssignment().equals(variableAccess)
                             && (x.getAssigned() == variableAccess || x.getAssigned().equals(variableAccess))
                             && !(x.getAssignment() instanceof CtLiteral<?>)).isPresent();
    }

    /**
     * Unlike the qualified-name test above, this compares the declaring type to ctClass by
     * identity or equals.
     */
    public static boolean isFromInnerFactoryMethod(@NotNull CtInvocation<?> invocation,
                                                   @NotNull CtClass<?> ctClass) {
        return Optional.of(invocation)
                .map(CtAbstractInvocation::getExecutable)
                .map(CtExecutableReference::getExecutableDeclaration)
                .filter(CtMethod.class::isInstance)
                .map(CtMethod.class::cast)
                .map(CtTypeMember::getDeclaringType)
                .filter(x -> x == ctClass || x.equals(ctClass)).isPresent();
    }

    /**
     * A conditional is external if either branch is. A constructor call is created here, so it is
     * not external. Other expressions fall through to the parameter and factory checks, and
     * anything unmatched, such as a local read, gives false.
     */
    public static boolean isExternalResource(@NotNull CtExpression<?> expression,
                                             @NotNull CtExecutable<?> checkingExecutable,
                                             @NotNull CtClass<?> ctClass) {
        if (expression instanceof CtConditional<?>) {
            CtConditional<?> conditional = (CtConditional<?>) expression;
            return isExternalResource(conditional.getThenExpression(), checkingExecutable, ctClass)
                   || isExternalResource(conditional.getElseExpression(), checkingExecutable, ctClass);
        } else if (expression instanceof CtConstructorCall<?>) {
            return false;
        }
        // Constructors and other executables that are not CtMethod leave this false, so values
        // taken from their parameters count as external.
        boolean isPrivateMethodFlag = (checkingExecutable instanceof CtMethod<?>
                                       && ((CtMethod<?>) checkingExecutable).isPrivate());
        // Reading a parameter directly (res = p), a field of one (res = p.inner) or a call on one
        // (res = p.get()) is external unless the method is private.
        if (isArgumentOfCurrentExecutable(expression)) {
            return !isPrivateMethodFlag;
        } else if (expression instanceof CtFieldRead<?>
                   && isArgumentOfCurrentExecutable(((CtFieldRead<?>) expression).getTarget())) {
                return !isPrivateMethodFlag;
        } else if (expression instanceof CtInvocation<?>) {
            if (isArgumentOfCurrentExecutable(((CtInvocation<?>) expression).getTarget())) {
                return !isPrivateMethodFlag;
            } else {
                // For example, res = Files.newInputStream(path) gives true, while res =
                // createStream() with createStream declared in ctClass gives false.
                return !isFromInnerFactoryMethod((CtInvocation<?>) expression, ctClass);
            }
        }
        return false;
    }

    /**
     * True only when the expression reads a parameter of the current executable.
     */
    private static boolean isArgumentOfCurrentExecutable(@NotNull CtExpression<?> expression){
        return Optional.of(expression)
                .filter(CtVariableRead.class::isInstance)
                .map(CtVariableRead.class::cast)
                .map(CtVariableAccess::getVariable)
                .filter(CtParameterReference.class::isInstance).isPresent();
    }

    /**
     * Scans every try-with-resources in the method, including nested ones, and compares each
     * resource's variable reference to the checked local's reference.
     */
    public static boolean isUsingInTryWithResources(@NotNull CtExecutable<?> method,
                                                    @NotNull CtLocalVariable<?> checkingVariable) {
       return method.getElements(new TypeFilter<>(CtTryWithResource.class)).stream()
                .map(CtTryWithResource::getResources)
                .flatMap(Collection::stream)
                .map(ResourceFieldRulePredicate::getVariableReference)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .anyMatch(checkingVariable.getReference()::equals);
    }

    /**
     * Handles both try (Foo f = ...) and try (f); any other resource form yields empty and is
     * ignored.
     */
    private static Optional<CtVariableReference<?>> getVariableReference(CtResource<?> resource) {
        if (resource instanceof CtLocalVariable<?>) {
            return Optional.of(((CtLocalVariable<?>) resource).getReference());
        } else if (resource instanceof CtVariableRead<?>) {
            return Optional.of(((CtVariableRead<?>) resource).getVariable());
        }
        return Optional.empty();
    }

}
