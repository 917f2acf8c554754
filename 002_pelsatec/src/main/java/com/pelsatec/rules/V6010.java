/*
 * Reports calls of functions annotated NoDiscard whose result is thrown away. Method calls and
 * constructor calls both route into visitAbstractInvocation, which first checks the annotation. It
 * then checks whether the call stands alone as a statement in a block or sits in a for loop's
 * update list. One Stream.collect shape is exempted before the warning is added, with a level that
 * depends on whether the code is in test sources.
 */
package com.pelsatec.rules;

import com.pelsatec.core.FunctionClassification;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

/**
 * <p>
 *     Reports calls of functions marked as no-discard whose return value is not used,
 *     i.e. calls placed directly in a block or in the update part of a <code>for</code> loop.
 * </p>
 */

public class V6010 extends PelsaTecRule {

    /**
     * Single pattern with CWE 252 and a SAST id; the extended message takes the function name.
     */
    private final Pattern rule = new PatternBuilder()
            .setMessage("The return value of function is required to be utilized.")
            .setExtendedMessage("The return value of function '%s' is required to be utilized.")
            .setCwe(252)
            .setSastId("CERT-EXP00-J")
            .build();

    /**
     * True only when the statement is a for loop and the invocation is one of its update
     * expressions. The comparison is by identity, so an equal-looking call elsewhere does not
     * match.
     */
    public boolean isForThirdStatement(CtElement statement, CtElement invocation) {
        if (!(statement instanceof CtFor)) {
            return false;
        }
        CtFor forStatement = (CtFor) statement;
        return forStatement.getForUpdate() != null &&
               forStatement.getForUpdate().stream()
                           .anyMatch(st -> st == invocation);
    }

    /**
     * Matches stream.collect(f(v -> v)): a collect call on Stream whose first argument is a call
     * whose own first argument is a lambda returning a plain variable read. If any step in the
     * chain fails, including an empty argument list or a null lambda expression, the Optional
     * becomes empty and false is returned.
     */
    public boolean isCollectException(CtAbstractInvocation<?> invocation) {
        CtExecutableReference<?> executable = invocation.getExecutable();
        CtTypeReference<?> declaringType = executable.getDeclaringType();
        // Without a declaring type the call cannot be identified as Stream.collect.
        if (declaringType == null)
            return false;
        boolean isException = false;
        if (declaringType.getQualifiedName().equals("java.util.stream.Stream")
            && executable.getSimpleName().equals("collect")) {
            isException = Optional.of(invocation)
                                  .map(CtAbstractInvocation::getArguments)
                                  .filter(Predicate.not(List::isEmpty))
                                  .map(list -> list.get(0))
                                  .filter(CtInvocation.class::isInstance)
                                  .map(CtInvocation.class::cast)
                                  .map(CtAbstractInvocation::getArguments)
                                  .filter(Predicate.not(List::isEmpty))
                                  .map(list -> list.get(0))
                                  .filter(CtLambda.class::isInstance)
                                  .map(CtLambda.class::cast)
                                  .map(CtLambda::getExpression)
                                  .filter(CtVariableRead.class::isInstance)
                                  .isPresent();
        }
        return isException;
    }

    private void visitAbstractInvocation(final CtAbstractInvocation<?> invocation) {
        if (!getMethodAnnotation(invocation).is(FunctionClassification.NoDiscard)) {
            return;
        }
        CtElement parent = invocation.getParent();
        // A block parent means the call is a statement on its own, so its value is unused; a
        // for-update expression is likewise never read.
        if (parent instanceof CtBlock || isForThirdStatement(parent, invocation)) {
            //Stream.collect whose collector takes a lambda returning a variable is not reported
            if (isCollectException(invocation)) {
                return;
            }
            // LEVEL_1 in main code and LEVEL_3 inside test sources.
            rule.add(invocation, RulesUtils.getFunctionName(invocation))
                .setLevel(isInsideTestSources(invocation)
                          ? WarningLevel.LEVEL_3
                          : WarningLevel.LEVEL_1);
        }
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        visitAbstractInvocation(invocation);
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> invocation) {
        visitAbstractInvocation(invocation);
    }
}
