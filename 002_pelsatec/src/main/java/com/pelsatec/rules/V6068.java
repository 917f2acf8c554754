/*
 * Reports two BigDecimal precision risks. The first is a one-argument `new BigDecimal(...)` whose
 * argument has a real type. The second is a `BigDecimal.equals` call, which also compares scale.
 * The constructor check skips three cases: a literal that is a multiple of 0.5, a call that sits
 * directly inside a `setScale` or `doubleValue` invocation chain, and (at lower severity) code in
 * test sources. The equals check skips comparisons against a static final field of BigDecimal,
 * against a constructor call whose first argument is a literal, and any call inside a method whose
 * name contains "equals".
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6068 extends PelsaTecRule {
    private final Pattern ruleCtr = new PatternBuilder().
            setMessage("Constructor call can result in imprecise representation of the initialized value.").
            setSastId("CERT-NUM10-J").build();

    private final Pattern ruleEquals = new PatternBuilder().
            setMessage("Consider using 'compareTo' method instead of 'equals' " +
                    "for comparison of only the numerical values.").
            setLevel(WarningLevel.LEVEL_3).
            setSastId("CERT-NUM10-J").build();

    /**
     * Walks up through consecutive invocation parents and stops at the first non-invocation
     * ancestor. For `new BigDecimal(0.1).setScale(2)`, the parent is the `setScale` invocation, so
     * this returns true. Assigning to a variable first and calling `setScale` later does not
     * count.
     */
    private boolean hasExceptionInvocation(@NotNull CtElement element) {
        for (CtElement parent = element.getParent();
             parent instanceof CtInvocation;
             parent = parent.getParent()) {
            CtInvocation<?> inv = (CtInvocation<?>) parent;
            if (inv.getExecutable() != null && (inv.getExecutable().getSimpleName().equals("setScale")
                    || inv.getExecutable().getSimpleName().equals("doubleValue"))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> invocation) {
        super.visitCtConstructorCall(invocation);
        // Only single-argument constructors with a resolvable declaring type are examined.
        if (invocation.getExecutable().getDeclaringType() != null && invocation.getArguments().size() == 1) {
            final String qualifiedName = invocation.getExecutable().getDeclaringType().getQualifiedName();
            if (qualifiedName.equals("java.math.BigDecimal")) {
                CtExpression<?> arg = invocation.getArguments().get(0);
                if (arg != null && RulesUtils.isRealType(arg)) {
                    // A leading unary plus or minus is stripped, so `-2.5` gets the same literal
                    // test as `2.5`.
                    if (arg instanceof CtUnaryOperator) {
                        String op = RulesUtils.getOperatorText(((CtUnaryOperator<?>) arg).getKind());
                        if (op.equals("+") || op.equals("-")) {
                            arg = ((CtUnaryOperator<?>) arg).getOperand();
                        }
                    }

                    if (arg instanceof CtLiteral) {
                        Number num = (Number) ((CtLiteral<?>) arg).getValue();
                        // For example, 2.5 % 0.5 is 0, so no warning is raised. For 0.1, the
                        // remainder is 0.1, so checking continues.
                        if (num.doubleValue() % 0.5 == 0) {
                            return; // ok, exact number
                        }
                    }

                    // Runs after the literal test, so an exact literal never needs the parent
                    // walk.
                    if (hasExceptionInvocation(invocation))
                        return;

                    // Test sources get the milder LEVEL_3, and all other code gets LEVEL_2.
                    WarningLevel level = isInsideTestSources(invocation) ?
                            WarningLevel.LEVEL_3 : WarningLevel.LEVEL_2;
                    ruleCtr.add(invocation).setLevel(level);
                }
            }
        }
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        // Returning here guarantees that the `get(0)` calls below have an argument to read.
        if (invocation.getArguments().isEmpty()) {
            return;
        }

        final String name = RulesUtils.getQualifiedName(invocation);
        if (name.equals("java.math.BigDecimal.equals")) {
            // Either side, the receiver or the argument, may be the constant. For example,
            // `x.equals(BigDecimal.ZERO)` and `BigDecimal.ONE.equals(x)` both return early.
            if (Stream.of(invocation.getTarget(), invocation.getArguments().get(0))
                    .filter(CtFieldRead.class::isInstance).map(expr -> ((CtFieldRead<?>) expr).getVariable())
                    .filter(variable -> variable.getDeclaringType() != null)
                    .anyMatch(variable -> variable.isStatic() && variable.isFinal() &&
                            variable.getDeclaringType().getQualifiedName().equals("java.math.BigDecimal"))) {
                return; // comparison with a BigDecimal constant such as BigDecimal.ZERO or BigDecimal.ONE
            }

            // Don't warn if there is a constructor with a literal argument
            // new BigDecimal("5.25").equals(new BigDecimal("5.25"));
            if (Stream.of(invocation.getTarget(), invocation.getArguments().get(0))
                    .filter(CtConstructorCall.class::isInstance).map(expr -> (CtConstructorCall<?>) expr)
                    .filter(ctr -> !ctr.getArguments().isEmpty())
                    .anyMatch(ctr -> ctr.getArguments().get(0) instanceof CtLiteral)) {
                return;
            }

            // don't warn inside methods whose name contains 'equals'
            CtMethod<?> method = invocation.getParent(new TypeFilter<>(CtMethod.class));
            if (method != null && method.getSimpleName().contains("equals")) {
                return;
            }

            ruleEquals.add(invocation);
        }
    }
}
