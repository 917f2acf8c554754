/*
 * Reports null dereferences found by the data-flow engine: receivers of field accesses,
 * invocations and method references, switch selectors, conditions and binary operands, arguments
 * passed to not-null parameters, and arguments named by interprocedural contract failures. Every
 * site goes through apply, which takes a level from constraints().notNull and maps Level1, Level2
 * and Level3 to definite, after-condition and potential patterns. A report is dropped for some
 * reads inside anonymous classes or lambdas, for expressions checked earlier by an assert-like
 * call, and for variables already reported in the method at a level comparing equal or lower.
 * Reports raised through a call name the callee and carry the interprocedural path.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.Constraint;
import com.pelsatec.core.Context;
import com.pelsatec.core.IndexArray;
import com.pelsatec.core.Result;
import com.pelsatec.core.TypeClassification;
import com.pelsatec.core.Value;
import com.pelsatec.core.Variable;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExecutableReferenceExpression;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.visitor.EarlyTerminatingScanner;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6008 extends PelsaTecRule {
    private final Pattern dereference = new PatternBuilder()
        .setMessage("Null dereference.")
        .setExtendedMessage("Null dereference of '%s'%s.")
        .setCwe(476)
        .build();

    private final Pattern dereferenceNull = new PatternBuilder()
        .setMessage("Null dereference.")
        .setExtendedMessage("Dereference of '%s'%s.")
        .setCwe(476)
        .build();

    private final Pattern afterConditionDereference = new PatternBuilder()
        .setMessage("Potential null dereference.")
        .setExtendedMessage("Potential null dereference of '%s'.")
        .setLevel(WarningLevel.LEVEL_2)
        .setCwe(690)
        .build();

    private final Pattern potentialDereference = new PatternBuilder()
        .setMessage("Potential null dereference.")
        .setExtendedMessage("Potential null dereference of '%s'%s.")
        .setLevel(WarningLevel.LEVEL_3)
        .setCwe(690)
        .build();

    private final Pattern potentialDereferenceNull = new PatternBuilder()
        .setMessage("Potential null dereference.")
        .setExtendedMessage("Potential dereference of '%s'%s.")
        .setLevel(WarningLevel.LEVEL_3)
        .setCwe(690)
        .build();

    /**
     * Per-method memory of the level already reported for each variable, consulted and updated by
     * apply.
     */
    private final MethodInformation<Map<Variable, WarningLevel>> variables = new MethodInformation<>(HashMap::new);

    @Override
    protected boolean shouldProduceWarnings() {
        // Warnings are also dropped when isSuppressed is true for "null" or "nullDereference".
        return super.shouldProduceWarnings() && !isSuppressed("null", "nullDereference");
    }

    /**
     * Scans body in traversal order up to the statement containing expression and returns true if
     * an equal expression appears earlier inside a call whose lowercased name contains "assert",
     * "notnull" or "nonnull", e.g. `assertNotNull(x); x.foo();` or `Objects.requireNonNull(x)`.
     */
    private boolean isTestedInAssert(CtElement body, CtExpression<?> expression) {
        // Casts are stripped from a clone so that `((Foo) x).bar()` still matches an earlier
        // `assertNotNull(x)` without altering the analyzed tree.
        CtExpression<?> copyExpression = expression.clone();
        copyExpression = copyExpression.setTypeCasts(new ArrayList<>());

        CtStatement parent = expression.getParent(CtStatement.class);
        MutableBoolean isInAssert = new MutableBoolean(false);
        CtExpression<?> finalExpression = copyExpression;
        final EarlyTerminatingScanner<Boolean> scanner =
            new EarlyTerminatingScanner<Boolean>()
            {
                { setResult(false); }

                @Override
                public void scan(CtElement element)
                {
                    // Identity comparison: reaching the enclosing statement ends the search, so
                    // only code visited before it counts.
                    if (element == parent)
                    {
                        terminate();
                        return;
                    }
                    // A match counts only while inside an assert-like call; it sets the result and
                    // stops the whole scan.
                    if (isInAssert.getValue() && element instanceof CtExpression && RulesUtils.equals(element, finalExpression))
                    {
                        setResult(true);
                        terminate();
                        return;
                    }

                    super.scan(element);
                }

                @Override
                public <T> void visitCtInvocation(CtInvocation<T> invocation)
                {
                    // The previous flag is saved and restored after the call's subtree is scanned,
                    // so the flag covers exactly that subtree and a nested call cannot clear it
                    // early.
                    boolean old = isInAssert.getValue();
                    String name = invocation.getExecutable().getSimpleName().toLowerCase();

                    if (!old && (name.contains("assert") ||name.contains("notnull") || name.contains("nonnull")))
                    {
                        isInAssert.setTrue();
                    }

                    super.visitCtInvocation(invocation);

                    isInAssert.setValue(old);
                }
           };

        scanner.scan(body);
        return scanner.getResult();
    }

    private void apply(CtExpression<?> target)
    {
        apply(target, null, null);
    }

    /**
     * path and inv are null for direct dereferences; inv names the callee in the message and path
     * supplies interprocedural positions.
     */
    private void apply(CtExpression<?> target, IndexArray path, CtAbstractInvocation<?> inv) {
        final Value exp = getValue(target);
        if (exp.isEmpty()) {
            return;
        }
        CtElement additionalElement = null;
        Pattern pattern;
        // The constraint is looked up at target's own data-flow index; any result other than the
        // three levels means no report.
        switch (constraints().notNull(exp, getDataFlow().getExpressionIndex(target))) {
            case Level1:
                // A literal null being dereferenced uses the "Dereference of 'null'" wording
                // instead of "Null dereference of 'null'".
                pattern = RulesUtils.isNullLiteral(target) ? dereferenceNull : dereference;
                break;
            case Level2:
                pattern = afterConditionDereference;
                // The condition tree stored in the pointer value is resolved to its element and
                // later added as a second source position.
                additionalElement = getDataFlow().getExpressionByIndex(exp.toPointer().getConditionTree());
                break;
            case Level3:
                pattern = RulesUtils.isNullLiteral(target) ? potentialDereferenceNull : potentialDereference;
                break;
            default:
                return;
        }
        /*
            Remove duplicates:
                1. In anonymous class
                2. In lambda
                3. In one method for the same variable
        */
        if (!isExceptionToUsingInAnonymousClassOrLambda(target) && (isInMethodOfAnonymousClass(target) || isInLambda(target))) {
            return;
        }
        // Outside a method both the assert check and the per-variable deduplication are skipped.
        if (getCurrentMethod() != null) {
            if (isTestedInAssert(getCurrentMethod(), target))
                return;
            final Variable var = exp.getVariable();
            if (var != null) {
                final Map<Variable, WarningLevel> map = variables.current();
                WarningLevel level = map.get(var);
                // A variable already reported at a level comparing lower or equal to this
                // pattern's level suppresses the new report; otherwise the new level is stored and
                // the report proceeds.
                if (level != null && level.compareTo(pattern.getLevel()) <= 0) {
                    return;
                }
                map.put(var, pattern.getLevel());
            }
        }
        String additionalString = "";
        // E.g. for `bar(x)` the message becomes "Null dereference of 'x' in function 'bar'.", `new
        // Foo(x)` gives " in constructor 'Foo'", and with no invocation the second '%s' stays
        // empty.
        if (inv != null) {
            additionalString = String.format(" in %s '%s'",
                inv instanceof CtConstructorCall ? "constructor" : "function",
                inv instanceof CtConstructorCall ? ((CtConstructorCall<?>)inv).getType().getSimpleName() : inv.getExecutable().getSimpleName());
        }

        final WarningAdapter warning = pattern.add(target, target, additionalString);
        if (additionalElement != null) {
            warning.addSourcePosition(additionalElement, this.getModule());
        }
        addInterproceduralPositions(warning, path);
        warning.setSastId(mergeSastId("CERT-EXP01-J", "SEC-NULL"));
    }

    @Override
    public <S> void visitCtSwitch(CtSwitch<S> switchStatement) {
        // Switching on a null reference throws in Java, so the selector counts as a dereference
        // site.
        apply(switchStatement.getSelector());
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        if (operator.getKind() == BinaryOperatorKind.INSTANCEOF) {
            // skip instanceof
            return;
        }
        // Operands are checked for && and || and for operators with a primitive side, where a
        // boxed other side is unboxed, e.g. `count == 0` with Integer count; a String operand
        // excludes the whole operator, as + with a String concatenates and tolerates null.
        if ((operator.getKind() == BinaryOperatorKind.OR
            || operator.getKind() == BinaryOperatorKind.AND
            || RulesUtils.isPrimitive(operator.getLeftHandOperand())
            || RulesUtils.isPrimitive(operator.getRightHandOperand()))
            && !getTypeAnnotation(operator.getLeftHandOperand()).is(TypeClassification.String)
            && !getTypeAnnotation(operator.getRightHandOperand()).is(TypeClassification.String))
        {
            apply(operator.getLeftHandOperand());
            apply(operator.getRightHandOperand());
        }
    }

    @Override
    public void visitCtIf(CtIf ifElement) {
        // A boxed Boolean condition is unboxed at run time; apply reports only when notNull
        // returns one of its levels.
        apply(ifElement.getCondition());
    }

    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
        // The receiver object of the field access is what gets dereferenced.
        apply(fieldRead.getTarget());
    }

    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
        apply(fieldWrite.getTarget());
    }

    @Override
    public <T> void visitCtConditional(CtConditional<T> conditional) {
        apply(conditional.getCondition());
    }

    @Override
    public void visitContractFailure(
        final @NotNull CtAbstractInvocation<?> invocation,
        final @NotNull Context context,
        final @NotNull Annotation annotation,
        final @NotNull Constraint constraint,
        final @NotNull Stream<Map.Entry<Integer, CtElement>> usedArguments,
        final @NotNull Result result)
    {
        // Only failures with interprocedural information and a Null constraint count; the first
        // used argument is checked with the context's path and the invocation, so the message
        // names the callee.
        if (annotation.interproceduralInformation() == 0L || constraint != Constraint.Null) {
            return;
        }
        usedArguments
            .findFirst()
            .map(Map.Entry::getValue)
            .ifPresent(e -> apply((CtExpression<?>) e, context.getPath(), invocation));
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        apply(invocation.getTarget());
        {
            // Without a resolved declaration only the receiver is checked.
            final CtExecutable<?> method = getDeclaration(invocation.getExecutable());
            if (method == null) {
                // ignore
            } else {
                // Parameters are paired with arguments by position, and each argument whose
                // parameter carries an annotation classified as NotNull is checked as a
                // dereference inside that call.
                EntryStream.of(StreamEx.of(method.getParameters())
                        .zipWith(invocation.getArguments().stream()))
                    .filterKeys(param -> param.getAnnotations().stream().map(this::getTypeAnnotation).anyMatch(annotation -> annotation.is(TypeClassification.NotNull)))
                    .values()
                    .forEach(e -> apply(e, null, invocation));
            }
        }
        scanContractFailures(invocation);
    }

    public <T, E extends CtExpression<?>> void visitCtExecutableReferenceExpression(
            CtExecutableReferenceExpression<T, E> methodReference) {
        apply(methodReference.getTarget());
    }

    /**
     * apply calls this only after isExceptionToUsingInAnonymousClassOrLambda returned false, which
     * guarantees a CtVariableRead with a declaration. True when the read sits in a method of an
     * anonymous class and reads a variable declared outside that class.
     */
    private boolean isInMethodOfAnonymousClass(@NotNull CtExpression<?> expression) {
        CtClass<?> anonymousClass = expression.getParent(new TypeFilter<>(CtClass.class));
        if (anonymousClass == null || !anonymousClass.isAnonymous()) {
            return false;
        }
        CtVariableRead<?> variableRead = (CtVariableRead<?>) expression;
        CtClass<?> variableOwnerClass = variableRead.getVariable().getDeclaration().getParent(new TypeFilter<>(CtClass.class));
        return (variableOwnerClass == null || !variableOwnerClass.equals(anonymousClass)) && RulesUtils.getParentBounded(variableRead, anonymousClass, CtMethod.class) != null;
    }

    /**
     * True when the read is inside a lambda and its variable is not declared in that same
     * innermost lambda, e.g. a non-final field `data` read in `() -> data.size()`.
     */
    private boolean isInLambda(@NotNull CtExpression<?> expression) {
        CtLambda<?> lambda = expression.getParent(new TypeFilter<>(CtLambda.class));
        if (lambda == null) {
            return false;
        }
        CtLambda<?> variableOwnerLambda =
            ((CtVariableRead<?>) expression).getVariable().getDeclaration().getParent(new TypeFilter<>(CtLambda.class));

        return variableOwnerLambda == null || !variableOwnerLambda.equals(lambda);
    }

    /**
     * True means the lambda and anonymous-class suppression must not apply. That holds for a
     * non-variable-read, a field read through a variable such as `obj.f`, or a variable that is
     * final, local, a parameter or has no declaration. That leaves reads of non-final fields such
     * as `data` or `this.data` as the only suppressible case.
     */
    private boolean isExceptionToUsingInAnonymousClassOrLambda(@NotNull CtExpression<?> expression) {
        if (!(expression instanceof CtVariableRead<?>) || (expression instanceof CtFieldRead<?> &&
            ((CtFieldRead<?>) expression).getTarget() instanceof CtVariableRead<?>)
        ) {
            return true;
        }

        CtVariable<?> ctVariable = ((CtVariableRead<?>) expression).getVariable().getDeclaration();
        return ctVariable == null || ctVariable.isFinal() || ctVariable instanceof CtLocalVariable
            || ctVariable instanceof CtParameter;
    }
}
