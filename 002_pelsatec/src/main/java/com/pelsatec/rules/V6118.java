/*
 * Reports a catch block that drops the caught exception by throwing a new one built with no
 * arguments, even though that type offers a constructor taking a message or a cause. visitCtCatch
 * first runs a chain of early exits for cases that look deliberate or that already keep the
 * exception, then inspects the throw statements. isNotCustomException and isSuperClassAnError
 * narrow which thrown types count. Each report is also passed to the linked V5306 rule.
 */
package com.pelsatec.rules;

import com.pelsatec.utility.closeable.MatchesScanner;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6118 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("The original exception object '%s' was swallowed. Cause of original exception could be lost.")
            .setCwe(390)
            .setLevel(WarningLevel.LEVEL_3)
            .build();

    private final LinkedRule<V5306> owaspRule = new LinkedRule<>(V5306.class);

    public void visitCtCatch(CtCatch catchBlock) {
        CtExecutable<?> currentMethod = getCurrentMethod();
        // Catch blocks outside any method or other executable are not analysed.
        if (currentMethod == null) return;
        CtTypeReference<?> exceptionType = catchBlock.getParameter().getType();
        if (exceptionType == null) return;
        // Multi-catch clauses such as catch (A | B e) are skipped.
        if (catchBlock.getParameter().getMultiTypes().size() != 1) return;
        // Interrupt-related types such as InterruptedException are exempt, as are the broad
        // Exception and Throwable catches.
        if (exceptionType.getSimpleName().toLowerCase().contains("interrupt") ||
                exceptionType.getQualifiedName().equals(Exception.class.getName()) ||
                exceptionType.getQualifiedName().equals(Throwable.class.getName())) return;
        // Any assignment anywhere in the block ends the check, whether or not it involves the
        // exception.
        if (!catchBlock.getElements(new TypeFilter<>(CtAssignment.class)).isEmpty()) return;
        // A comment containing ignore, nothing or expected marks the swallow as intentional.
        List<CtComment> comment = getComments(catchBlock);
        for (CtComment x : comment) {
            String content = x.getContent().toLowerCase();
            if (content.contains("ignore") || content.contains("nothing") || content.contains("expected")) {
                return;
            }
        }
        String parameterName = catchBlock.getParameter().getSimpleName();
        if (parameterName.toLowerCase().contains("ignore") ||
                parameterName.toLowerCase().contains("expected")
        )
            return;

        // Usages are searched across the whole method. Being the argument or target of a call,
        // such as e.getMessage() or new X(e), or part of an assignment counts as keeping the
        // exception.
        List<CtVariableAccess<?>> allUsages = MatchesScanner.findAllVariableUsagesInMethod(currentMethod, catchBlock.getParameter());
        if (allUsages
                .stream()
                .anyMatch(x -> x.getParent() instanceof CtAbstractInvocation || x.getParent() instanceof CtAssignment))
            return;

        List<CtInvocation<?>> invocationList = catchBlock.getElements(new TypeFilter<>(CtInvocation.class));
        List<String> invocationNamesList = invocationList.stream()
                .map(x -> x.getExecutable().getSimpleName())
                .collect(Collectors.toList());

        // Matching uses substrings of the called method name, ignoring case, so printStackTrace,
        // logger.warning and getErrorCode all count as logging.
        boolean logInvoked = invocationNamesList
                .stream()
                .anyMatch(x -> StringUtils.containsAnyIgnoreCase(x,
                        "debug", "log", "severe", "print",
                        "warn", "trace", "info", "fatal", "error"));
        if (logInvoked) return;

        List<CtThrow> ctThrowList = catchBlock.getElements(new TypeFilter<>(CtThrow.class));
        // Only a throw whose expression is a direct constructor call is considered; throwing a
        // variable or a factory result is not. The first qualifying throw reports once and
        // returns.
        for (CtThrow ctThrow : ctThrowList) {
            if (ctThrow.getThrownExpression() instanceof CtConstructorCall<?>) {
                CtConstructorCall<?> ctConstructorCall = (CtConstructorCall<?>) ctThrow.getThrownExpression();
                List<CtExpression<?>> args = ctConstructorCall.getArguments();
                if (args.isEmpty() && !isSuperClassAnError(ctConstructorCall.getType()) && isNotCustomException(ctConstructorCall)) {
                    rule.add(catchBlock.getParameter(), exceptionType.getSimpleName());
                    owaspRule.get().apply(catchBlock.getParameter(), exceptionType.getSimpleName());
                    return;
                }
            }
        }
    }

    /// Returns true if the constructed exception type is not a custom one
    /// (it has a String and/or Throwable constructor), false - otherwise
    private boolean isNotCustomException(@NotNull CtConstructorCall<?> ctConstructorCall) {
        CtType<?> typeReference = ctConstructorCall.getType().getTypeDeclaration();
        // A type whose declaration cannot be resolved is treated as custom, and the method returns
        // false.
        if (typeReference == null) return false;
        List<CtConstructor<?>> constructors = typeReference.getTypeMembers().stream()
                .filter(x -> (x instanceof CtConstructor))
                .map(x->(CtConstructor<?>)x)
                .collect(Collectors.toList());

        // Looks for a no-argument constructor whose body is a single this(...) or super(...) call
        // with one literal argument, e.g. MyException() { super("failed"); }. Such a type supplies
        // its own message, so the method returns false for it.
        Optional<? extends CtInvocation<?>> ignoreLiteralConstructor = constructors.stream()
                .filter(c -> c.getParameters().isEmpty())
                .filter(c -> c.getBody().getStatements().size() == 1)
                .filter(c -> c.getBody().getStatements().get(0) instanceof CtInvocation)
                .map(c -> (CtInvocation<?>) c.getBody().getStatements().get(0))
                .filter(i -> i.getArguments().size() == 1)
                .filter(i -> i.getArguments().get(0) instanceof CtLiteral)
                .filter(i -> i.getExecutable().getSimpleName().equals("<init>")).findAny();

        if (ignoreLiteralConstructor.isPresent()) return false;

        // Qualified names are compared exactly, so a parameter of type Exception or Object does
        // not qualify; the null checks cover types that have no qualified name.
        for (CtConstructor<?> constructor : constructors) {
            List<CtParameter<?>> param = constructor.getParameters();
            if (param.size() == 1 && param.get(0).getType().getQualifiedName() != null && param.get(0).getType().getQualifiedName().equals(String.class.getName()))
                return true;
            if (param.size() == 1 && param.get(0).getType().getQualifiedName() != null && param.get(0).getType().getQualifiedName().equals(Throwable.class.getName()))
                return true;
            if (param.size() == 2 && param.get(0).getType().getQualifiedName() != null && param.get(0).getType().getQualifiedName().equals(String.class.getName()) &&
                    param.get(1).getType().getQualifiedName() != null && param.get(1).getType().getQualifiedName().equals(Throwable.class.getName()))
                return true;
        }
        return false;
    }

    /// Returns true if @param ctTypeReference extends Error, false - otherwise
    private boolean isSuperClassAnError(@NotNull CtTypeReference<?> ctTypeReference) {
        // Walks up the superclass chain and compares each qualified name with java.lang.Error; for
        // AssertionError the next step reaches Error and returns true.
        CtTypeReference<?> superClass = ctTypeReference;
        while (superClass != null && superClass.getSuperclass() != null) {
            if (superClass.getQualifiedName().equals(Error.class.getName())) return true;
            superClass = superClass.getSuperclass();
        }
        return false;
    }
}
