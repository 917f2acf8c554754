/*
 * Finds methods whose return value is usually used but is discarded at a few call sites.
 * visitCtClass and visitCtInterface hand each top-level type to scanExternalObject, which visits
 * every invocation in it. Invocations that data flow reports as too rare, that occur in test
 * sources or whose method is excluded by isMethodException are skipped. The others are recorded in
 * localStatistic, together with whether the result is discarded and whether a comment or a try
 * block excuses the call. After the scan the statistic is pruned, the invocations it returns are
 * reported by method name, and it is cleared for the next type.
 */
package com.pelsatec.rules;

import com.pelsatec.core.FunctionClassification;
import com.pelsatec.utility.statistic.InvocationStatistic;
import com.pelsatec.warnings.WarningLevel;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.cu.position.NoSourcePosition;
import spoon.reflect.declaration.CtAnonymousExecutable;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtPackage;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.CtScanner;
import spoon.reflect.visitor.EarlyTerminatingScanner;

public class V6121 extends PelsaTecRule {

    //No need to take into account:
    //frequently used methods with the same name.
    private static final Set<String> NAMES_TO_IGNORE = Set.of("configure",
            "add",
            "update",
            "set",
            "resolve",
            "pop",
            "remove",
            "append",
            "execute",
            "invoke",
            "insert",
            "test",
            "read",
            "next",
            "move",
            "trigger",
            "dequeue",
            "on",
            "throws",
            "handle",
            "open",
            "accept",
            "register",
            "visit",
            "expect",
            "apply",
            "exec",
            "put",
            "push");

    /**
     * The %s placeholder receives the simple name of the called method.
     */
    private final Pattern rule =
            new PatternBuilder()
                    .setMessage("Return value is not always used. Consider inspecting the '%s' method.")
                    .setLevel(WarningLevel.LEVEL_2).build();

    /**
     * Compared with 1 / sameInvocationsCount in scanExternalObject and passed to
     * getInvocationsWithoutReturn.
     */
    private static final double CALL_FREQUENCY_THRESHOLD = 0.1;
    /**
     * Passed to removeManyInvocationsInOneFile after each type is scanned.
     */
    private static final int THRESHOLD_FOR_NUMBER_OF_CALLS_IN_ONE_FILE = 1;

    /**
     * The class that collects statistics for analysis
     * new data that comes to the diagnostic
     */
    private final InvocationStatistic localStatistic = new InvocationStatistic();

    /**
     * Metadata key under which the composite verdict is cached on the method declaration, so
     * repeated calls to the same method do not rescan its body.
     */
    private static final String IS_METHOD_EXCEPTION = "is_V6121_method_exception";

    /**
     * The checks before the cache lookup are not cached; only the verdict built from the
     * declaration is stored. A method whose declaration cannot be resolved is always excluded.
     */
    private boolean isMethodException(@NotNull CtInvocation<?> invocation) {
        if (getMethodAnnotation(invocation).is(FunctionClassification.NoDiscard)) {
            return true;
        }

        final CtExecutableReference<?> executableReference = invocation.getExecutable();
        final CtTypeReference<?> returnedType = executableReference.getType();

        // This null check also guards returnedType, which was read before it and is dereferenced
        // in the cached expression below.
        if (executableReference.getType() == null
                || executableReference.isConstructor()
                || doesMethodReturnVoidOrBoolean(executableReference)) {
            return true;
        }

        final CtExecutable<?> declaration = executableReference.getDeclaration();
        if (declaration == null) {
            return true;
        }

        var result = (Boolean) declaration.getMetadata(IS_METHOD_EXCEPTION);
        if (result != null) {
            return result;
        }

        // Excluded are methods without source (library code), methods returning their own
        // declaring type, methods returning an Exception subtype, methods with an ignored name
        // piece, methods returning a type whose superclass is the declaring type, and methods
        // whose body counts as having side effects or returning only this or null.
        result =
                declaration.getPosition() instanceof NoSourcePosition
                        // returns its own declaring type
                        || returnedType.equals(executableReference.getDeclaringType())
                        || RulesUtils.implementsType(returnedType, "java.lang.Exception", true)
                        || RulesUtils.splitName(executableReference.getSimpleName()).stream()
                                .map(String::toLowerCase)
                                .anyMatch(NAMES_TO_IGNORE::contains)
                        // returns a subclass of its declaring type
                        || Optional.of(declaration)
                                .map(CtTypedElement::getType)
                                .map(CtTypeReference::getSuperclass)
                                .map(CtTypeReference::getDeclaration)
                                .filter(x -> x.equals(declaration.getParent()))
                                .isPresent()
                        || doesMethodBodyHaveException(declaration);
        declaration.putMetadata(IS_METHOD_EXCEPTION, result);
        return result;
    }

    /**
     * A call is excused if a related comment is present or if it is a direct statement of a block
     * that belongs to a try, as in `try { parse(s); } catch ...`.
     */
    private boolean isInvocationException(@NotNull CtInvocation<?> ctInvocation) {
        return haveRelatedComments(ctInvocation)
                || Optional.of(ctInvocation)
                        .map(CtElement::getParent)
                        .filter(CtBlock.class::isInstance)
                        .map(CtElement::getParent)
                        .filter(CtTry.class::isInstance)
                        .isPresent();
    }

    /**
     * A call used as the target of another call, as in `a.b().c()`, counts as used. An
     * expression-bodied lambda discards it only if the functional method returns void or boolean.
     * A call in a for loop's init or update part counts as discarded, and so does a call that
     * stands as a block statement.
     */
    private boolean isResultNotUsed(@NotNull CtInvocation<?> ctInvocation) {
        if (ctInvocation.getTarget() instanceof CtInvocation) {
            return false;
        }
        final var statement = ctInvocation.getParent();
        if (statement instanceof CtLambda) {
            return doesMethodReturnVoidOrBoolean(
                    ((CtLambda<?>) statement).getOverriddenMethod().getReference());
        } else if (statement instanceof CtFor) {
            final var forStatement = (CtFor) statement;
            return (forStatement.getForUpdate() != null
                            && forStatement.getForUpdate().contains(ctInvocation))
                    || (forStatement.getForInit() != null
                            && forStatement.getForInit().contains(ctInvocation));
        }
        return statement instanceof CtBlock;
    }

    /**
     * Compares only the simple type name, so primitive boolean and java.lang.Boolean both match
     * through equalsIgnoreCase.
     */
    private boolean doesMethodReturnVoidOrBoolean(@NotNull CtExecutableReference<?> executable) {
        final String simpleName = executable.getType().getSimpleName();
        return simpleName.equals("void") || simpleName.equalsIgnoreCase("boolean");
    }

    /**
     * Follows a chain of field reads down to its root and resolves a variable read to its
     * declaration. The result is true only when the root is `this` or a method parameter; for
     * example `p.items` with parameter `p` gives true, while a local variable or an unresolved
     * declaration gives false.
     */
    private boolean areFieldsChange(CtElement element) {
        CtElement current = element;
        while (current instanceof CtFieldRead) {
            current = ((CtFieldRead<?>) current).getTarget();
        }
        if (current instanceof CtVariableRead) {
            current = ((CtVariableRead<?>) current).getVariable().getDeclaration();
        }
        return current instanceof CtThisAccess || current instanceof CtParameter;
    }

    /**
     *
     * Check if method body has exception
     *
     * @param executable method to check
     * @return true - if method has exception
     *         false - if method has not exception
     */
    private boolean doesMethodBodyHaveException(@NotNull CtExecutable<?> executable) {
        // A declared throws clause alone marks the method as excluded.
        if (!executable.getThrownTypes().isEmpty()) {
            return true;
        }

        // An abstract or empty body returns false here, before the return-only-this-or-null rule
        // can apply.
        if (executable.getBody() == null || executable.getBody().getStatements().isEmpty()) {
            return false;
        }

        // Starts true and stays true only if every return visited yields `this` or the literal
        // null; a body with no return statements keeps it true.
        final var returnOnlyThisOrNullFlag = new MutableBoolean(true);

        final var executableScanner =
                new EarlyTerminatingScanner<Boolean>() {
                    @Override
                    public <T> void visitCtArrayWrite(final CtArrayWrite<T> arrayWrite) {
                        // Only array writes whose target is a plain variable read count, so
                        // `param[0] = x` on a parameter array triggers, while a write into a local
                        // array does not.
                        if (Optional.of(arrayWrite)
                                .map(CtTargetedExpression::getTarget)
                                .filter(CtVariableRead.class::isInstance)
                                .map(CtVariableRead.class::cast)
                                // `this` or parameter
                                .filter(x -> areFieldsChange(x))
                                .isPresent()) {
                            setResult(true);
                            terminate();
                        }
                    }

                    @Override
                    public <T> void visitCtFieldWrite(final CtFieldWrite<T> fieldWrite) {
                        // `this` or parameter
                        if (areFieldsChange(fieldWrite.getTarget())) {
                            setResult(true);
                            terminate();
                        }
                    }

                    @Override
                    public void visitCtThrow(final CtThrow throwStatement) {
                        // Any throw statement found in the scanned body sets the result and stops
                        // the scan.
                        setResult(true);
                        terminate();
                    }

                    @Override
                    public <R> void visitCtReturn(final CtReturn<R> returnStatement) {
                        // Once one return yields something else the flag stays false, and later
                        // returns are not inspected.
                        if (returnOnlyThisOrNullFlag.getValue()) {
                            // A null literal is recognised by its printed text being exactly
                            // "null".
                            if (returnStatement.getReturnedExpression() instanceof CtThisAccess
                                    || (returnStatement.getReturnedExpression() instanceof CtLiteral
                                            && returnStatement
                                                    .getReturnedExpression()
                                                    .toString()
                                                    .equals("null"))) {
                                return;
                            }

                            returnOnlyThisOrNullFlag.setFalse();
                        }
                    }

                    // These empty overrides stop the scanner from descending into anonymous
                    // classes, initializer blocks and lambdas, so writes, throws and returns
                    // inside them do not affect the verdict.
                    @Override
                    public <T> void visitCtNewClass(final CtNewClass<T> newClass) {
                        // ignore
                    }

                    @Override
                    public void visitCtAnonymousExecutable(
                            final CtAnonymousExecutable anonymousExec) {
                        // ignore
                    }

                    @Override
                    public <T> void visitCtLambda(final CtLambda<T> lambda) {
                        // ignore
                    }
                };
        executable.accept(executableScanner);
        // getResult is null when the scan never terminated early, which counts as no side effect.
        return (executableScanner.getResult() != null && executableScanner.getResult())
                || returnOnlyThisOrNullFlag.getValue();
    }

    /**
     * Checks that a comment is present for the entity on which the estimation is based.
     *
     * @param checkingElement checking element
     * @return true - if the comment is present;
     */
    private boolean haveRelatedComments(@NotNull CtInvocation<?> checkingElement) {
        // A comment counts if it lies within the call's lines or ends on the line just above it,
        // unless the same test also ties it to the previous statement. Comments in the
        // suppression-marker format checked by isPelsaTecComment are ignored.
        final SourcePosition codePosition = checkingElement.getPosition();
        final SourcePosition codePositionOfPreviousStatement =
                getSourcePositionOfPreviousStatement(checkingElement);

        return getModule().getComments(codePosition.getFile()).stream()
                .filter(comment -> isRelatedComment(codePosition, comment.getPosition()))
                .filter(
                        comment ->
                                codePositionOfPreviousStatement == null
                                        || !isRelatedComment(
                                                codePositionOfPreviousStatement,
                                                comment.getPosition()))
                .anyMatch(comment -> !isPelsaTecComment(comment.getContent()));
    }

    @Nullable
    private SourcePosition getSourcePositionOfPreviousStatement(
            @NotNull CtInvocation<?> checkingElement) {
        // Looks in the nearest enclosing block. If the call is the block's first statement or is
        // not a direct statement of it, indexOf gives 0 or -1 and null is returned; a previous
        // statement without a source position also gives null.
        return Optional.of(checkingElement)
                        .map(inv -> (CtBlock<?>) inv.getParent(CtBlock.class))
                        .filter(x -> x.getStatements() != null)
                        .map(CtStatementList::getStatements)
                        .filter(x -> x.indexOf(checkingElement) > 0)
                        .map(x -> x.get(x.indexOf(checkingElement) - 1))
                        .map(CtElement::getPosition)
                        .filter(x -> !(x instanceof NoSourcePosition))
                        .orElse(null);
    }

    private boolean isRelatedComment(
            final SourcePosition codePosition, final SourcePosition commentPosition) {
        final int codeStartLine = codePosition.getLine();
        final int commentEndLine = commentPosition.getEndLine();
        return (codeStartLine <= commentPosition.getLine()
                        && codePosition.getEndLine() >= commentEndLine)
                || codeStartLine - commentEndLine == 1;
    }

    private boolean isPelsaTecComment(@NotNull String comment) {
        // Case when the first word in the comment is '+' or '-', then 'V'+stringOfDigits.
        String regex = "^[+-]V\\d{3,4}.*";
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);
        String[] words = comment.split(" ");

        // Only the first space-separated word is tested, so "-V6121 ignore" matches, while a
        // comment with a leading space, or with text before the marker, does not.
        return words.length > 0 && pattern.matcher(words[0]).matches();
    }

    void scanExternalObject(final CtElement element) {
        final CtScanner invocationScanner =
                new CtScanner() {
                    @Override
                    public <T> void visitCtInvocation(final CtInvocation<T> inv) {
                        // With a threshold of 0.1, this skips recording whenever fewer than 10
                        // matching invocations exist; a count of 10 gives exactly 0.1 and is
                        // recorded, and a count of 0 gives infinity and is skipped. The scan still
                        // descends into the call's arguments.
                        if (1.0 / getSameInvocationsCount(inv) > CALL_FREQUENCY_THRESHOLD) {
                            super.visitCtInvocation(inv);
                            return;
                        }
                        // isMethodException runs before the other checks on each recorded call, so
                        // excluded methods never reach the statistic.
                        if (!isInsideTestSources(inv) && !isMethodException(inv)) {
                            localStatistic.addInvocation(
                                    inv, isResultNotUsed(inv), isInvocationException(inv));
                        }
                        super.visitCtInvocation(inv);
                    }
                };
        // The scan descends into nested types, so their calls are collected together with those of
        // the top-level type.
        invocationScanner.scan(element);
        /*All invocations within one file that are called
        more than the threshold value will not taken into account.*/
        localStatistic.removeManyInvocationsInOneFile(THRESHOLD_FOR_NUMBER_OF_CALLS_IN_ONE_FILE);
        if (localStatistic.isEmpty()) {
            return;
        }
        localStatistic
                .getInvocationsWithoutReturn(CALL_FREQUENCY_THRESHOLD)
                .forEach(
                        invocation ->
                                rule.add(
                                        invocation,
                                        invocation.getExecutable().getSimpleName()));
        // Clearing is needed because localStatistic is a field shared across visits; leftover
        // entries would leak into the next type. The early return above is taken only when the
        // statistic is already empty.
        localStatistic.clear();
    }

    private int getSameInvocationsCount(final CtInvocation<?> invocation) {
        // Throws NullPointerException with this message if no data-flow object has been set.
        return Objects.requireNonNull(getJavaDataFlow(), "JavaDataFlow is not set")
                .getSameInvocationsCount(invocation);
    }

    /**
     * Nested classes are not scanned separately, because scanning their top-level type already
     * covers them.
     */
    @Override
    public <T> void visitCtClass(final CtClass<T> ctClass) {
        // without inner classes
        if (!(ctClass.getParent() instanceof CtPackage)) {
            return;
        }
        scanExternalObject(ctClass);
    }

    @Override
    public <T> void visitCtInterface(final CtInterface<T> intrface) {
        // only main
        if (!(intrface.getParent() instanceof CtPackage)) {
            return;
        }
        scanExternalObject(intrface);
    }
}
