/*
 * Flags a nested for loop whose counter starts at the enclosing loop's counter, as in `for (int j
 * = i; ...)`, when the inner body indexes one array with both counters and never tests them for
 * equality. In that case the first inner pass compares an element with itself. visitCtFor does all
 * the work for each loop it visits, treating that loop as the inner one and pairing it with the
 * nearest enclosing for. Counters, written variables, array targets and equality tests are all
 * matched by printed source text or simple name. getModifiedVariables,
 * countersComparingInCondition and countersReferToOneArray each answer one filtering question for
 * it.
 */
package com.pelsatec.rules;

import static java.util.Objects.nonNull;
import static spoon.reflect.code.BinaryOperatorKind.EQ;
import static spoon.reflect.code.BinaryOperatorKind.GE;
import static spoon.reflect.code.BinaryOperatorKind.GT;
import static spoon.reflect.code.BinaryOperatorKind.LE;
import static spoon.reflect.code.BinaryOperatorKind.LT;
import static spoon.reflect.code.BinaryOperatorKind.NE;

import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.path.CtRole;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6099 extends PelsaTecRule {
    /**
     * Level 3 warning under CWE 691; both %s slots are filled from the inner counter's initializer
     * expression, which by then prints as the outer counter.
     */
    private final Pattern suboptimalIndexesPattern = new PatternBuilder()
            .setMessage("The initial value of the index in the nested loop equals '%s'. Consider using '%s + 1' instead.")
            .setLevel(WarningLevel.LEVEL_3)
            .setCwe(691)
            .build();

    private static final List<BinaryOperatorKind> BINARY_OPERATOR_KINDS = Arrays.asList(
            GT,
            GE,
            LT,
            LE
            );

    /**
     * Runs for every for statement, each one examined as a possible inner loop.
     */
    @Override
    public void visitCtFor(CtFor innerFor) {
        // The condition and body are both read below; a loop with no condition, such as `for
        // (;;)`, cannot be matched.
        if (innerFor.getExpression() == null || innerFor.getBody() == null)
            return;
        // The upward search for an enclosing for is bounded by the innermost enclosing executable,
        // so a loop is never paired with one outside that executable.
        CtFor outerFor = RulesUtils.getParentBounded(innerFor.getParent(), innerFor.getParent(new TypeFilter<>(CtExecutable.class)), CtFor.class);
        if (outerFor == null || outerFor.getExpression() == null)
            return;
        // Both conditions must be binary expressions, like `i < n` or `j < n && ok`; a bare
        // boolean variable or a method call as the condition ends the check.
        if (!(outerFor.getExpression() instanceof CtBinaryOperator &&
                innerFor.getExpression() instanceof CtBinaryOperator))
            return;

        // Simple names of variables written anywhere in the inner body; an inner counter found
        // here is not a plain counter and is dropped below.
        Collection<String> modifiedVariablesInInnerFor = getModifiedVariables(innerFor);
        // Every array access in the inner body, nested blocks included, later searched for an
        // array indexed by both counters.
        List<CtArrayAccess<?, ?>> arrayAccesses = innerFor.getBody().getElements(new TypeFilter<>(CtArrayAccess.class));

        //Get declaration
        List<Pair<CtElement, String>> innerCounters =
                innerFor.getForInit().stream()
                        .filter(it -> it instanceof CtLocalVariable || it instanceof CtAssignment)
                        .map(it -> Pair.of(
                                (CtElement) it.getValueByRole(CtRole.ASSIGNMENT),
                                it instanceof CtAssignment ?
                                        ((CtAssignment<?, ?>) it).getAssigned().toString():
                                        ((CtLocalVariable) it).getSimpleName()
                                )
                        ).filter(it -> nonNull(it.getLeft()))
                        .filter(it -> nonNull(it.getRight()))
                        .filter(a -> !modifiedVariablesInInnerFor.contains(a.getRight()))
                        .collect(Collectors.toList());
        // innerCounters pairs each init statement's initializer with its variable name, taken from
        // declarations (`int j = i`) or assignments (`j = i`). Declarations without an initializer
        // and counters written in the body are removed, and with none left there is nothing to
        // compare.
        if (innerCounters.isEmpty())
            return;

        // Covers the whole outer body, inner loop included, but not the outer loop's own update
        // clause, so `i++` there does not exclude i.
        Collection<String> modifiedVariablesInOuterFor = getModifiedVariables(outerFor);

        // Only == and != expressions in the inner body can act as guards against the
        // self-comparison.
        Collection<CtBinaryOperator<?>> conditions = innerFor.getBody().getElements(new TypeFilter<CtBinaryOperator<?>>(CtBinaryOperator.class)).stream()
                .filter((CtBinaryOperator<?> it) -> Objects.equals(it.getKind(), EQ) || Objects.equals(it.getKind(), NE))
                .map(it -> it)
                .collect(Collectors.toSet());

        for (String outerCounter : RulesUtils.getLoopCounters(outerFor)) {
            // An outer counter also written in the outer body, e.g. `i += 2` among its statements,
            // no longer follows the iteration, so it is skipped.
            if (modifiedVariablesInOuterFor.contains(outerCounter)) //counter != constant
                continue;
            for (Pair<CtElement, String> pair : innerCounters) {
                CtElement innerCounterAssignment = pair.getLeft();
                String innerCounter = pair.getRight();

                // The initializer must print exactly as the outer counter: `int j = i` matches i,
                // while `int j = i + 1` does not.
                if (!Objects.equals(innerCounterAssignment.toString(), outerCounter))
                    continue;

                // A test such as `if (j != i)` or `i == j` in the body shows the equal-index case
                // is already handled, which suppresses the warning.
                boolean countersComparing = countersComparingInCondition(conditions, innerCounter, outerCounter);
                boolean counterReferring = countersReferToOneArray(arrayAccesses, innerCounter, outerCounter);

                // Worked case: `for (int j = i; j < n; j++) if (a[i] > a[j]) ...` has the shared
                // target a and no equality guard, so it is reported at the initializer `i`.
                if (!countersComparing && counterReferring)
                    suboptimalIndexesPattern.add(innerCounterAssignment, innerCounterAssignment, innerCounterAssignment);
            }
        }
    }

    /**
     * Collects simple names only, so a field and a local with the same name count as one variable,
     * and repeated writes collapse in the set.
     */
    private Collection<String> getModifiedVariables(CtFor ctFor) {
        return ctFor.getBody().getElements(new TypeFilter<>(CtVariableWrite.class)).stream()
                .map(it -> it.getVariable().getSimpleName())
                .collect(Collectors.toSet());
    }

    private List<CtBinaryOperator<?>> getBinaryOperator(CtElement expression, String counter) {
        return  expression.getElements(new TypeFilter<CtVariableAccess<?>>(CtVariableAccess.class)).stream()
                .filter((CtVariableAccess<?> it) -> Objects.equals(it.toString(), counter))
                .map(CtElement::getParent)
                .filter(CtBinaryOperator.class::isInstance)
                .map(it -> (CtBinaryOperator<?>) it)
                .filter(it -> BINARY_OPERATOR_KINDS.contains(it.getKind()))
                .collect(Collectors.toList());
    }

    private boolean isOppositeBinaryOperator(BinaryOperatorKind innerOperatorKind, BinaryOperatorKind outerOperatorKind) {
        return (innerOperatorKind == GE || innerOperatorKind == GT) && (outerOperatorKind == LE || outerOperatorKind == LT)
                || (innerOperatorKind == LE || innerOperatorKind == LT) && (outerOperatorKind == GE || outerOperatorKind == GT);
    }

    /**
     * True when any collected == or != has the two counters as its operands in either order,
     * compared by printed text; `j + 0 == i` does not count.
     */
    private boolean countersComparingInCondition(Collection<CtBinaryOperator<?>> conditions, String innerCounter, String outerCounter) {
        return conditions.stream().anyMatch(condition -> {
            String left = condition.getLeftHandOperand().toString();
            String right = condition.getRightHandOperand().toString();
            return (left.equals(innerCounter) && right.equals(outerCounter)) ||
                    (left.equals(outerCounter) && right.equals(innerCounter));
        });
    }

    /**
     * Gathers the array targets indexed by exactly the inner counter and those indexed by exactly
     * the outer counter, and returns true if any target appears in both lists by element equality.
     * For example `a[j]` and `a[i]` share target a, while `a[i + 1]` is ignored because its index
     * text differs.
     */
    private boolean countersReferToOneArray(Collection<CtArrayAccess<?, ?>> arrayAccesses, String innerCounter, String outerCounter) {
        List<CtElement> arrayAccessesInnerCounter =
                arrayAccesses.stream()
                        .filter(it -> Objects.equals(it.getIndexExpression().toString(), innerCounter))
                        .map(CtTargetedExpression::getTarget)
                        .collect(Collectors.toList());
        List<CtElement> arrayAccessesOuterCounter =
                arrayAccesses.stream()
                        .filter(it -> Objects.equals(it.getIndexExpression().toString(), outerCounter))
                        .map(CtTargetedExpression::getTarget)
                        .collect(Collectors.toList());
        return arrayAccessesInnerCounter.stream()
                .anyMatch(arrayAccessesOuterCounter::contains);
    }

    private boolean sameCountersBound(CtBinaryOperator<?> innerLoopExpression, CtBinaryOperator<?> outerLoopExpression,
                                      String innerCounter, String outerCounter){
        List<CtBinaryOperator<?>> innerOperators = getBinaryOperator(innerLoopExpression, innerCounter);
        List<CtBinaryOperator<?>> outerOperators = getBinaryOperator(outerLoopExpression, outerCounter);
        //i < cc && j < size
        //i < size && j < cc
        for (CtBinaryOperator<?> innerOperator: innerOperators){
            CtExpression<?> leftInnerOperand = innerOperator.getLeftHandOperand();
            CtExpression<?> rightInnerOperand = innerOperator.getRightHandOperand();
            for (CtBinaryOperator<?> outerOperator: outerOperators){
                CtExpression<?> leftOuterOperand = outerOperator.getLeftHandOperand();
                CtExpression<?> rightOuterOperand = outerOperator.getRightHandOperand();
                if (Objects.equals(innerOperator.getKind(), outerOperator.getKind())) { // <= <=
                    return RulesUtils.equals(leftInnerOperand, leftOuterOperand) || RulesUtils.equals(rightInnerOperand, rightOuterOperand);
                } else if (isOppositeBinaryOperator(innerOperator.getKind(), outerOperator.getKind())) { // <= >=
                    return RulesUtils.equals(rightInnerOperand, leftOuterOperand) || RulesUtils.equals(leftInnerOperand, rightOuterOperand);
                }
            }
       }
        return false;
    }
}
