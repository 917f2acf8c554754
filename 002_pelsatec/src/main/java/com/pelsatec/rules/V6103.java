/*
 * Flags a catch of InterruptedException whose body neither passes the exception on, rethrows it,
 * nor restores the thread's interrupt flag. visitCtCatch runs a chain of early-return exemptions
 * and reports the catch parameter only when none of them applies. containsParameter checks call
 * arguments for the caught variable, and containsInterruptCall looks for a Thread.interrupt call
 * in the catch or in a nearby finally block.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Objects;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * V6103 - Ignored InterruptedException could lead to delayed thread shutdown.
 *
 * Detects catches of InterruptedException that neither rethrow nor pass on the exception
 * and do not restore the interrupt flag, since it can violate thread cancelling.
 */
public class V6103 extends PelsaTecRule {
    private final PelsaTecRule.Pattern pattern = new PelsaTecRule.PatternBuilder()
            .setMessage("Ignored InterruptedException could lead to delayed thread shutdown.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(391)
            .build();

    /**
     * No warning is issued when:
     * - the catch has a comment mentioning ignore, nothing, expected or interrupt
     * - the parameter name contains ignore or expected
     * - the parameter is passed to a call
     * - an InterruptedException (or an unknown type) is thrown
     * - Thread.interrupt() is called in the catch or in an enclosing finally block
     */
    public void visitCtCatch(CtCatch catchBlock) {
        if (catchBlock.getParameter().getType() == null) {
            return;
        }
        // A multi-catch such as catch (InterruptedException | IOException e) has more than one
        // type and is skipped.
        if (catchBlock.getParameter().getMultiTypes().size() != 1) {
            return;
        }
        // The caught type must be exactly InterruptedException, so a catch of Exception or another
        // supertype is not examined.
        if (!Objects.equals(
                catchBlock.getParameter().getType().getQualifiedName(),
                "java.lang.InterruptedException"
        )) {
            return;
        }
        if (isInsideTestSources(catchBlock)) {
            return;
        }
        for (var comment : getComments(catchBlock)) {
            // Matching is a case-insensitive substring search, so a comment such as "Interrupted,
            // exiting" also exempts the catch.
            var content = comment.getContent().toLowerCase();
            if (content.contains("ignore") ||
                content.contains("nothing") ||
                content.contains("expected") ||
                content.contains("interrupt")) {
                return;
            }
        }
        String parameterName = catchBlock.getParameter().getSimpleName();
        // Parameter names such as ignored or expectedEx exempt the catch.
        if (parameterName.toLowerCase().contains("ignore") ||
            parameterName.toLowerCase().contains("expected")) {
            return;
        }
        // Both method and constructor calls are scanned, so log.warn(msg, e) and throw new
        // RuntimeException(e) both exempt the catch, but foo(e.getMessage()) does not, because its
        // argument is a call rather than a read of e.
        for (var invocation : catchBlock.getElements(new TypeFilter<>(CtAbstractInvocation.class))) {
            if (containsParameter(invocation.getArguments(), parameterName)) {
                return;
            }
        }
        // A throw whose thrown type is unresolved is also treated as passing the exception on.
        if (catchBlock.getElements(new TypeFilter<>(CtThrow.class)).stream()
            .map(ctThrow -> ctThrow.getThrownExpression().getType())
            .anyMatch(type -> type == null || Objects.equals(type.getQualifiedName(), "java.lang.InterruptedException"))) {
            return;
        }

        if (containsInterruptCall(catchBlock.getElements(new TypeFilter<>(CtInvocation.class)))) {
            return;
        }
        // Only the finally of the try that owns this catch and that of the directly enclosing try
        // are checked; outer levels are not.
        var finallyBlock = catchBlock.getParent(CtTry.class).getFinalizer();
        if (finallyBlock != null && containsInterruptCall(finallyBlock.getElements(new TypeFilter<>(CtInvocation.class)))) {
            return;
        }
        var parentTryBlock = catchBlock.getParent(CtTry.class).getParent(CtTry.class);
        if (parentTryBlock != null && parentTryBlock.getCatchers() != null && parentTryBlock.getFinalizer() != null &&
            containsInterruptCall(parentTryBlock.getFinalizer().getElements(new TypeFilter<>(CtInvocation.class)))) {
            return;
        }
        pattern.add(catchBlock.getParameter());
    }

    /**
     * Case:
     * {@code
     *   ...
     *   catch (InterruptedException e) {
     *     Thread.currentThread().interrupt();
     *   }
     *   ...
     * }
     * Case:
     * {@code
     *    ...
     *    catch (InterruptedException e) {
     *        Thread.currentThread().interrupt();
     *    } finally {
     *        Thread.currentThread().interrupt();
     *    }
     *    ...
     * }
     */
    private boolean containsInterruptCall(List<CtInvocation<?>> invocations) {
        // Any Thread.interrupt call matches, whatever its receiver, but Thread.interrupted(),
        // which clears the flag, does not, since the name must equal interrupt.
        for (var invocation : invocations) {
            CtTypeReference<?> declaringType = invocation.getExecutable().getDeclaringType();
            if (declaringType != null &&
                Objects.equals(declaringType.getQualifiedName(), "java.lang.Thread") &&
                Objects.equals(invocation.getExecutable().getSimpleName(), "interrupt")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a direct read of a variable with the parameter's name and recurses only into
     * constructor-call arguments, so log(new Wrapper(new RuntimeException(e))) matches.
     */
    private boolean containsParameter(List<CtExpression<?>> expressionList, String parameterName) {
        for (var expression : expressionList) {
            if (expression instanceof CtVariableRead) {
                if (Objects.equals(
                        ((CtVariableRead<?>) expression).getVariable().getSimpleName(),
                        parameterName
                )) {
                    return true;
                }
            } else if (expression instanceof CtConstructorCall) {
                List<CtExpression<?>> variables = ((CtConstructorCall<?>) expression).getArguments();
                if (containsParameter(variables, parameterName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
