/*
 * Reports division or remainder whose denominator can be zero, for both binary operators and
 * compound assignments such as "a /= b". Each trigger passes the right-hand side to apply. For
 * float and double denominators, apply first tries a backward data-flow search, then falls back to
 * the integer value set from getValue. An integer zero that is only possibly reached is filtered
 * by interval and syntax exceptions and reported at level 3. A precise zero is level 1, or level 3
 * inside test sources, and the message depends on whether the value is an interval with printable
 * bounds.
 */
package com.pelsatec.rules;

import com.google.common.collect.Range;
import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.OptionalLong;
import com.pelsatec.core.Value;
import com.pelsatec.dataflow.interval.IntervalBuilder;
import com.pelsatec.dataflow.java.DataFlow;
import com.pelsatec.dataflow.java.UsageVisitor;
import com.pelsatec.warnings.WarningLevel;

import java.util.Optional;

import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.mutable.MutableObject;
import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtLocalVariableReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.EarlyTerminatingScanner;

//This rule catches division on Zero in java code.
public class V6020 extends PelsaTecRule {

    /**
     * CWE and ids shared by the three patterns below; each pattern sets its own message on this
     * builder and then builds.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder()
            .setCwe(369)
            .setSastId("CERT-NUM02-J")
            .setSecId("SEC-DIV-0");

    /**
     * Arguments are the operation word ("Divide" or "Mod") and the denominator expression.
     */
    private final Pattern rule = ruleBuilder
            .setMessage("%s by zero. Denominator '%s' == 0.")
            .build();

    /**
     * Arguments are the operation word and the interval's minimum and maximum.
     */
    private final Pattern ruleRange = ruleBuilder
            .setMessage("%s by zero. Denominator range ['%s'..'%s'].")
            .build();

    /**
     * Used for float or double data-flow findings and for intervals whose bounds are unknown or
     * sit at an int or long limit; arguments are the operation word and the denominator.
     */
    private final Pattern ruleRangeMinMax = ruleBuilder
            .setMessage("%s by zero. The range of the '%s' denominator values includes zero.")
            .build();

    @Override
    protected boolean shouldProduceWarnings() {
        // On top of the base conditions, warnings can be switched off with the "divzero"
        // suppression key.
        return super.shouldProduceWarnings() && !isSuppressed("divzero");
    }

    @Override
    public boolean isEnabledInFirstIteration() {
        return true;
    }

    /**
     * The body of the rule.
     *
     * @param expr The second operand of the division or mod
     */
    private void apply(CtExpression<?> expr, boolean isMod) {
        // A floating denominator is reported here only when the data-flow search finds a zero;
        // otherwise it still goes through the integer check below.
        if (isDouble(expr) && findErrorUsingDataFlow(expr)) {
            ruleRangeMinMax.add(expr, isMod ? "Mod" : "Divide", expr).setLevel(WarningLevel.LEVEL_3);
            return;
        }

        Value value = getValue(expr);
        // A null integer view, or one that does not contain zero, ends the check without a
        // warning.
        final IntegerVirtualValue integerVirtualValue = value.toInteger();

        // first, check raw bounds of the value
        if (integerVirtualValue != null && integerVirtualValue.contains(0L)) {
            // ok, possibly an error
            WarningLevel level = null;
            // When zero is possible but not precise, the finding is dropped if the range is a full
            // type range missing one endpoint, or if the denominator's syntax makes the value
            // unreliable; otherwise it is kept at level 3.
            if (!integerVirtualValue.containsPrecise(0L)) {
                if (isIntervalException(integerVirtualValue, expr.getType())) {
                    return;
                }
                else if (isAstException(expr)) {
                    return;
                }
                else {
                    level = WarningLevel.LEVEL_3;
                }
            }

            String opText = isMod ? "Mod" : "Divide";

            // Only a precise zero still has a null level here; it is graded by location, level 3
            // in test sources and level 1 elsewhere.
            if (level == null) {
                if (isInsideTestSources(expr)) {
                    level = WarningLevel.LEVEL_3;
                }
                else {
                    level = WarningLevel.LEVEL_1;
                }
            }

            if (integerVirtualValue.isInterval()) {
                // Absent bounds default to the long limits, so they fall into the message without
                // bounds below.
                long min = integerVirtualValue.min().toLong().orElse(Long.MIN_VALUE);
                long max = integerVirtualValue.max().toLong().orElse(Long.MAX_VALUE);

                // bounds that are unknown or hit the int/long limits are not printed
                if (min == Long.MIN_VALUE || max == Long.MAX_VALUE
                        || min == Integer.MIN_VALUE || max == Integer.MAX_VALUE) {
                    ruleRangeMinMax.add(expr, opText, expr).setLevel(level);
                } else {
                    // For example, an int range [-5..5] prints both bounds, while [-5..2147483647]
                    // uses the message that names only the denominator.
                    ruleRange.add(expr, opText, min, max).setLevel(level);
                }
            } else {
                // A non-interval value is reported only when its minimum equals 0, and a
                // denominator whose source text is itself a zero literal is skipped.
                if (integerVirtualValue.min().equals(0L)) {
                    if (isZero(expr)) {
                        return;
                    }
                    rule.add(expr, opText, expr).setLevel(level);
                }
            }
        }
    }

    /**
     * True when the type's simple name, lowercased, is double or float, so boxed Double and Float
     * count too; a null type gives an empty Optional and so false.
     */
    private boolean isDouble(CtExpression<?> expression) {
        return Optional.of(expression).map(CtTypedElement::getType).map(CtTypeReference::getSimpleName)
                .map(String::toLowerCase).filter(x -> x.equals("double") || x.equals("float")).isPresent();
    }

    /**
     * Hands a visitor to dataFlow.scanUsages for the denominator's variable and collects double
     * ranges from the if conditions that enclose the division. Returns true only when the visitor
     * records an error. It returns false without scanning when there is no data flow, no enclosing
     * executable, or the denominator is not a variable access.
     */
    private boolean findErrorUsingDataFlow(CtExpression<?> expr) {
        DataFlow dataFlow = getJavaDataFlow();
        CtExecutable<?> executable = expr.getParent(CtExecutable.class);

        if ((dataFlow == null) || (executable == null)) {
            return false;
        }

        // Field accesses are excluded; only other variable accesses proceed.
        Optional<CtVariableAccess<?>> referenceOptional = Optional.of(expr)
                .filter(x -> !(x instanceof CtFieldAccess))
                .filter(x -> x instanceof CtVariableAccess)
                .map(x -> (CtVariableAccess<?>)x);

        if (referenceOptional.isEmpty()) {
            return false;
        }

        // Three states: null while undecided, false once a guard proves the denominator non-zero,
        // true once a zero or an insufficiently guarded definition is found; only true yields a
        // warning.
        Mutable<Boolean> haveError = new MutableObject<>(null);

        UsageVisitor visitor = new UsageVisitor() {

            // Intersection of the ranges allowed by the if conditions seen on the current chain;
            // null means no constraint yet.
            private Range<Double> interval = null;
            private CtVariableReference<?> currentVariable = referenceOptional.get().getVariable();

            @Override
            public void visitUsage(CtElement usage) {
                // When the scan moves on to another variable, a decision already reached ends the
                // whole scan; otherwise the range is reset for the new variable.
                if (!getCurrentVariable().equals(currentVariable)) {
                    if (haveError.getValue() != null) {
                        terminateAllScan();
                        return;
                    }
                    currentVariable = getCurrentVariable();
                    interval = null;
                }

                // Only a comparison that is the direct condition of an if is used as a constraint.
                if ((usage instanceof CtBinaryOperator) && (usage.getParent() instanceof CtIf)) {
                    CtBinaryOperator<?> binaryOperator = (CtBinaryOperator<?>) usage;

                    MutableBoolean isThenBranch = new MutableBoolean();
                    // A condition whose if does not enclose the denominator says nothing about it,
                    // so the range is dropped and this chain ends.
                    if (!isParentOf(expr, (CtIf) usage.getParent(), isThenBranch)) {
                        interval = null;
                        terminateScanCurrentChain();
                        return;
                    }
                    // With a zero literal on either side, "x != 0" over the then branch or "x ==
                    // 0" over the else branch proves the value non-zero and stops the scan; the
                    // opposite branches narrow the range instead.
                    if (V6020.this.isZero(binaryOperator.getRightHandOperand()) ||
                            V6020.this.isZero(binaryOperator.getLeftHandOperand())) {
                        BinaryOperatorKind kind = binaryOperator.getKind();
                        if (kind == BinaryOperatorKind.NE) {
                            if (isThenBranch.isTrue()) {
                                stopWithoutError();
                            } else {
                                processIntervals(binaryOperator, false);
                            }
                            return;
                        } else if (kind == BinaryOperatorKind.EQ) {
                            if (isThenBranch.isTrue()) {
                                processIntervals(binaryOperator, true);
                            } else {
                                stopWithoutError();
                            }
                            return;
                        }
                    }

                    // Any other comparison, such as "x > 1", narrows the range for the branch that
                    // holds the denominator.
                    processIntervals(binaryOperator, isThenBranch.getValue());
                }
            }

            @Override
            public void visitDefaultExpression(CtElement defaultExpression) {
                // A definition anywhere inside a loop ends the scan with no error.
                if (defaultExpression.getParent(CtLoop.class) != null) {
                    stopWithoutError();
                    return;
                }

                // A parameter or call result has an unknown value, so it is an error only if a
                // guard range exists and still contains 0.0; with no guard at all the range is
                // null and the scan stops without error.
                if ((defaultExpression instanceof CtParameterReference) ||
                    (defaultExpression instanceof CtInvocation)) {
                    if ((interval != null) && interval.contains(0.0)) {
                        setError();
                    } else {
                        stopWithoutError();
                    }
                } else {
                    // Any other expression that evaluates to 0.0 or -0.0 is an error, since no
                    // other double has an absolute value below Double.MIN_VALUE.
                    if (defaultExpression instanceof CtExpression
                            && Optional.of(dataFlow.evaluateDouble((CtExpression<?>)defaultExpression))
                            .filter(v -> Math.abs(v) < Double.MIN_VALUE).isPresent()) {
                        setError();
                        return;
                    }
                    // A variable access leaves the chain running; any other definition ends it.
                    if (!(defaultExpression instanceof CtVariableAccess)) {
                        terminateScanCurrentChain();
                    }
                }
            }

            // Walks up from element until its parent is the given if; the flag records whether the
            // child reached is the then statement, so a denominator in the else branch or in the
            // condition gets false. Returns false when the if is not an ancestor.
            private boolean isParentOf(@NotNull CtElement element, @NotNull CtIf parent, @NotNull MutableBoolean thenBranchFlag) {
                while (element != null) {
                    CtElement elementParent = element.getParent();
                    if (elementParent == parent) {
                        thenBranchFlag.setValue(parent.getThenStatement() == element);
                        return true;
                    }
                    element = elementParent;
                }

                return false;
            }

            private void processIntervals(CtBinaryOperator<?> binaryOperator, boolean thenBranchFlag) {
                // Range implied by the comparison on the chosen branch; null when none can be
                // derived, and then the current range is kept.
                Range<Double> range = IntervalBuilder.generateDoubleIntervalFromAst(binaryOperator, thenBranchFlag);
                if (range == null) return;
                if (interval == null) {
                    interval = range;
                } else {
                    // Guava's intersection throws on disconnected ranges, so those end the chain
                    // instead; for example, [1..5] and [10..20] cannot both hold.
                    if (interval.isConnected(range)) {
                        interval = interval.intersection(range);
                    } else {
                        terminateScanCurrentChain();
                        interval = null;
                    }
                }
            }

            private void stopWithoutError() {
                // Records that the denominator is proven non-zero and ends every chain.
                haveError.setValue(false);
                terminateAllScan();
            }

            private void setError() {
                // An earlier decision is never overwritten.
                if (haveError.getValue() == null) {
                    haveError.setValue(true);
                }
            }
        };

        dataFlow.scanUsages(expr, referenceOptional.get(), visitor);

        return Boolean.TRUE.equals(haveError.getValue());
    }

    /**
     * Compares the printed source text with three zero spellings rather than the numeric value.
     */
    private boolean isZero(CtElement expression) {
        String stringExpression = expression.toString();
        return stringExpression.equals("0") || stringExpression.equals("0.f") || stringExpression.equals("0.0");
    }

    /**
     * Returns true, which makes apply skip the warning, when either bound is unknown, or when the
     * range is the full range of the primitive or boxed type minus exactly one endpoint. For int,
     * [-2147483648..2147483646] and [-2147483647..2147483647] match; unlisted types return false.
     */
    private boolean isIntervalException(IntegerVirtualValue value, CtTypeReference<?> typeReference) {
        String simpleName = typeReference.getSimpleName();

        final OptionalLong min = value.min().toLong();
        final OptionalLong max = value.max().toLong();
        if (min.isPresent() && max.isPresent()) {
            final long minValue = min.get();
            final long maxValue = max.get();

            long typeMin;
            long typeMax;

            switch (simpleName) {
                case "int":
                case "Integer":
                    typeMin = Integer.MIN_VALUE;
                    typeMax = Integer.MAX_VALUE;
                    break;

                case "short":
                case "Short":
                    typeMin = Short.MIN_VALUE;
                    typeMax = Short.MAX_VALUE;
                    break;

                case "byte":
                case "Byte":
                    typeMin = Byte.MIN_VALUE;
                    typeMax = Byte.MAX_VALUE;
                    break;

                case "char":
                case "Character":
                    typeMin = Character.MIN_VALUE;
                    // char starts at 0, so for char the matching ranges are [0..65534] and
                    // [1..65535].
                    typeMax = Character.MAX_VALUE;
                    break;

                case "long":
                case "Long":
                    typeMin = Long.MIN_VALUE;
                    typeMax = Long.MAX_VALUE;
                    break;

                default:
                    return false;
            }

            return (minValue == typeMin && maxValue == (typeMax - 1)) ||
                    (minValue == (typeMin + 1) && maxValue == typeMax);
        }

        // Unknown bounds also count as an exception, so a possible zero with an open range is not
        // reported.
        return true;
    }

    /**
     * Check if the expression is in self-generated code regions (see Lombok).
     *
     * @param expression expression for check
     */
    private boolean isAstException(CtExpression<?> expression) {
        if (expression.getParent(CtLoop.class) != null) {
            // self-generated code || xor || anyway we don't want catch dumb bugs there, like "i++ / 10"
            return true;
        }

        // early search of possible exceptions
        EarlyTerminatingScanner<Boolean> scanner = new EarlyTerminatingScanner<>() {

            @Override
            public <T> void visitCtInvocation(CtInvocation<T> invocation) {
                // Any method call within the denominator makes it an exception.
                setResult(true);
                terminate();
            }

            @Override
            public <T> void visitCtLocalVariableReference(CtLocalVariableReference<T> reference) {
                CtVariable<?> variable = reference.getDeclaration();

                // Unresolved declarations are skipped and the scan goes on.
                if (variable == null) {
                    return;
                }

                // try to improve the accuracy and covert more cases detection
                final CtExpression<?> defaultExpression = variable.getDefaultExpression();
                // value from unknown virtual value
                if (defaultExpression == null) {
                    setResult(true);
                    terminate();
                } else if (variable.getParent() instanceof CtFor) {
                    // Loop variables declared in a for header are ignored.
                    return;
                } else if (V6020.this.isZero(defaultExpression)) {
                    // A local initialised to a zero literal is an exception.
                    setResult(true);
                    terminate();
                } else {
                    // Any other initialiser is scanned in turn, so calls, fields or uninitialised
                    // locals inside it also count.
                    scan(variable.getDefaultExpression());
                }
            }

            // Any field reference within the denominator makes it an exception.
            @Override
            public <T> void visitCtFieldReference(CtFieldReference<T> reference) {
                // FIXME: it's just the rule from procedure analysis, may be need to add some improvements
                setResult(true);
                terminate();
            }
        };

        scanner.scan(expression);
        // A scan that never set a result means no exception.
        return scanner.getResult() != null && scanner.getResult();
    }

    // rule trigger
    @Override
    public <T, A extends T> void visitCtOperatorAssignment(CtOperatorAssignment<T, A> operator) {

        // Compound assignments "/=" and "%=" use the assigned expression as the denominator.
        BinaryOperatorKind opKind = operator.getKind();

        if (opKind != BinaryOperatorKind.DIV && opKind != BinaryOperatorKind.MOD) {
            return;
        }

        final CtExpression<?> denominator = operator.getAssignment();
        apply(denominator, opKind == BinaryOperatorKind.MOD);
    }

    @Override
    public <T> void visitCtBinaryOperator(CtBinaryOperator<T> operator) {
        BinaryOperatorKind opKind = operator.getKind();

        if (opKind != BinaryOperatorKind.DIV && opKind != BinaryOperatorKind.MOD) {
            return;
        }

        // Only the right operand is examined; apply receives whether the operator is remainder.
        final CtExpression<?> denominator = operator.getRightHandOperand();
        apply(denominator, opKind == BinaryOperatorKind.MOD);
    }

}
