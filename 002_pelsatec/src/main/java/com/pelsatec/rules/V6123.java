/*
 * Reports postfix ++ or -- inside an expression when the changed variable is not used afterwards.
 * visitCtUnaryOperator drops test sources, kinds other than postfix, and operators that stand
 * alone as statements. For the rest it picks a filter describing comparable operators: the same
 * role in the parent, or an array-access parent. It picks no filter for return and lambda
 * contexts. apply reports a null-filter case at once. Otherwise it skips loops and reports when
 * the variable is accessed fewer than twice in the enclosing executable, or when this is its last
 * access and fewer than USAGE_THRESHOLD comparable postfix operators exist.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.AbstractFilter;

public class V6123 extends PelsaTecRule {
    private final Pattern rule =
            new PatternBuilder()
                    .setMessage("Modified value of the operand is not used after the %s operation.")
                    .setLevel(WarningLevel.LEVEL_2)
                    .setCwe(563)
                    .build();

    /**
     * Three or more comparable operators, such as repeated `buf[i++] = ...`, are treated as a
     * deliberate pattern and not reported.
     */
    private static final int USAGE_THRESHOLD = 3;

    @Override
    public <T> void visitCtUnaryOperator(CtUnaryOperator<T> operator) {
        if (isInsideTestSources(operator)) {
            return;
        }
        final UnaryOperatorKind kind = operator.getKind();
        if (!isUnaryDecrementOrIncrement(kind)) {
            return;
        }
        final CtRole role = operator.getRoleInParent();
        // The default filter counts operators that play the same role in their parent as this one.
        Function<CtUnaryOperator<?>, Boolean> filter =
                op ->
                        Optional.of(op)
                                .filter(u -> u.getRoleInParent() == role)
                                .isPresent();
        // A bare `i++;` has role STATEMENT and is never reported by this rule.
        if (role == CtRole.STATEMENT) {
            return;
        }

        final CtElement parent = operator.getParent();
        if (parent instanceof CtArrayAccess) {
            filter =
                    op ->
                            Optional.of(op)
                                    .filter(o -> o.getParent() instanceof CtArrayAccess)
                                    .isPresent();
        }
        // For `return i++` or a lambda body like `x -> x++`, a null filter makes apply report
        // without counting usages or checking loops.
        if (parent instanceof CtReturn || parent instanceof CtLambda) {
            filter = null;
        }

        apply(operator, filter);
    }

    public void apply(@NotNull CtUnaryOperator<?> operator, @Nullable Function<CtUnaryOperator<?>, Boolean> kindFilter) {
        // Only local variables and parameters are checked; field accesses return early.
        if (!(operator.getOperand() instanceof CtVariableAccess)
                || operator.getOperand() instanceof CtFieldAccess) {
            return;
        }
        final CtExecutable<?> executable = operator.getParent(CtExecutable.class);
        if (executable == null) {
            return;
        }
        if (kindFilter == null) {
            addRule(operator);
            return;
        }
        // Any enclosing loop suppresses the report, since later iterations may read the value;
        // this test comes after the null-filter case.
        if (operator.getParent(CtLoop.class) != null) {
            return;
        }

        final CtVariableAccess<?> variableAccess = (CtVariableAccess<?>) operator.getOperand();
        final CtVariableReference<?> variableReference = variableAccess.getVariable();
        // Collects every access to the same variable in the enclosing executable, in the order
        // getElements returns them.
        ArrayList<CtVariableAccess<?>> variableUsages =
                new ArrayList<>(
                        executable.getElements(
                                new AbstractFilter<CtVariableAccess<?>>(CtVariableAccess.class) {
                                    @Override
                                    public boolean matches(final CtVariableAccess<?> access) {
                                        return access.getVariable().equals(variableReference);
                                    }
                                }));
        // Fewer than 2 means this postfix operator is the only access, so the new value is never
        // read.
        if (variableUsages.size() < 2) {
            this.addRule(operator);
            return;
        }

        // Reference identity makes only the last collected access eligible, so earlier operators
        // on the same variable are not reported.
        if (variableUsages.get(variableUsages.size() - 1) == variableAccess) {
            final long numberOfUsages =
                    variableUsages.stream()
                            .map(CtElement::getParent)
                            .filter(CtUnaryOperator.class::isInstance)
                            .map(CtUnaryOperator.class::cast)
                            .filter(unary -> isUnaryDecrementOrIncrement(unary.getKind()))
                            .filter(kindFilter::apply)
                            .count();
            // Example: two `arr[i++]` accesses, with the second one last, give a count of 2, which
            // is below 3, so the second is reported; a third such access would suppress it.
            if (numberOfUsages < USAGE_THRESHOLD) {
                addRule(operator);
            }
        }
    }

    public void addRule(CtUnaryOperator<?> operator) {
        String stringKind = unaryKindToString(operator.getKind());
        rule.add(operator, stringKind);
    }

    /**
     * Only POSTINC and POSTDEC pass isUnaryDecrementOrIncrement, so the empty default is not
     * reached from this class.
     */
    private String unaryKindToString(UnaryOperatorKind kind) {
        switch (kind) {
            case POSTINC:
                return "increment";
            case POSTDEC:
                return "decrement";
            default:
                return "";
        }
    }

    private boolean isUnaryDecrementOrIncrement(UnaryOperatorKind kind) {
        return kind == UnaryOperatorKind.POSTINC || kind == UnaryOperatorKind.POSTDEC;
    }
}
