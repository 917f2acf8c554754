/*
 * Reports 'for' loops whose counter is a float or double variable, and picks a warning level from
 * how predictable the loop's values are. visitCtFor wraps the loop's init, update and condition in
 * a LoopMembers and applies four filters in order: all three parts are present, the init is made
 * of declarations or assignments, an update adds or subtracts, and an init element is real-typed.
 * Loops that pass every filter go to areAllValuesPredictable, which walks each part down to its
 * defining expressions through createDeclarationFinderNode and TreeIterator. Loops whose values
 * all trace back to literals get the level-2 pattern, and any other passing loop gets level 3.
 */
package com.pelsatec.rules;

import com.pelsatec.helpers.TreeIterator;
import com.pelsatec.helpers.TreeNode;
import com.pelsatec.utility.GeneralUtils;
import com.pelsatec.warnings.WarningLevel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableBoolean;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCodeElement;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;

public class V6108 extends PelsaTecRule {
    private final Pattern level2;
    private final Pattern level3;

    public V6108() {
        PatternBuilder builder = new PatternBuilder()
                .setMessage("Do not use real-type variables in 'for' loop counters.")
                .setCwe(834)
                .setSastId("CERT-NUM09-J");
        // One builder configures both patterns, so they share message, CWE and SAST id and differ
        // only in level.
        level2 = builder.setLevel(WarningLevel.LEVEL_2).build();
        level3 = builder.setLevel(WarningLevel.LEVEL_3).build();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void visitCtFor(CtFor loop) {
        LoopMembers members = new LoopMembers(loop);
        // The checks short-circuit, so the later ones run only after areMembersComplete has
        // confirmed that init, update and condition are non-null and non-empty; a loop such as for
        // (;;) stops here with no warning.
        if (!members.areMembersComplete()
                || !members.areInitCorrect()
                || !members.areAddOrSubtractCounters()
                || !members.areCountersOfRealType()) return;
        // Example: for (double d = 0.0; d < 1.0; d += 0.1) traces every value to a literal and
        // gets level 2, while d < n, with n declared without an initializer, gives level 3.
        if (members.areAllValuesPredictable()) {
            this.level2.add(loop);
        } else {
            this.level3.add(loop);
        }
    }

    /**
     * Holds the three parts of one loop, read from the CtFor at construction; the checks only read
     * them.
     */
    private static class LoopMembers {
        private final List<CtStatement> init;
        private final List<CtStatement> update;
        private final CtExpression<Boolean> condition;

        public LoopMembers(CtFor loop) {
            this.init = loop.getForInit();
            this.update = loop.getForUpdate();
            this.condition = loop.getExpression();
        }

        public boolean areMembersComplete() {
            return init != null && !init.isEmpty() && update != null && !update.isEmpty() && condition != null;
        }

        public boolean areInitCorrect() {
            for (CtStatement statement : init) {
                // Any other statement, such as a method call in the init list, makes the whole
                // loop ineligible.
                if (!(statement instanceof CtLocalVariable || statement instanceof CtAssignment)) return false;
            }
            return true;
        }

        /**
         * Returns true as soon as one update is ++ or -- in pre or post form, a compound
         * assignment with + or -, or a plain assignment whose right side is a + or - expression; i
         * += 0.5 and i = i - 1.0 pass, i *= 2 alone does not.
         */
        private boolean areAddOrSubtractCounters() {
            for (CtStatement operator : update) {
                if (operator instanceof CtUnaryOperator) {
                    UnaryOperatorKind kind = ((CtUnaryOperator<?>) operator).getKind();
                    if (kind == UnaryOperatorKind.POSTINC || kind == UnaryOperatorKind.POSTDEC
                            || kind == UnaryOperatorKind.PREINC || kind == UnaryOperatorKind.PREDEC)
                        return true;
                }
                BinaryOperatorKind kind;
                // CtOperatorAssignment is tested before CtAssignment because it is a subtype; in
                // the other order i += 1 would fall into the plain-assignment branch, whose right
                // side 1 is not a binary operator, and be skipped.
                if (operator instanceof CtOperatorAssignment) {
                    kind = ((CtOperatorAssignment<?, ?>) operator).getKind();
                } else if (operator instanceof CtAssignment &&
                        ((CtAssignment<?, ?>) operator).getAssignment() instanceof CtBinaryOperator) {
                    kind = ((CtBinaryOperator<?>) ((CtAssignment<?, ?>) operator).getAssignment()).getKind();
                } else continue;
                if (kind == BinaryOperatorKind.MINUS || kind == BinaryOperatorKind.PLUS) return true;
            }
            return false;
        }

        /**
         * True when any init element that carries a type has the simple type name float or double.
         */
        public boolean areCountersOfRealType() {
            for (CtTypedElement<?> type : this.init.stream()
                    .filter(CtTypedElement.class::isInstance)
                    .map(CtTypedElement.class::cast)
                    .collect(Collectors.toUnmodifiableList())) {
                String stringType = type.getType().getSimpleName();
                // Lowercasing lets both the primitive double and the boxed Double match.
                if (Objects.equals(stringType.toLowerCase(), "float") ||
                        Objects.equals(stringType.toLowerCase(), "double"))
                    return true;
            }
            return false;
        }

        // Walks from a statement to the expressions that define its value, following variable reads to their declarations.
        @SuppressWarnings("unchecked")
        private TreeNode createDeclarationFinderNode(CtCodeElement el) {
            // A null child list marks a leaf. Leaves include literals, any expression other than
            // the four handled kinds (a binary operator such as "a + b" leads to its operands), and
            // reads whose declaration is unresolved or has no initializer.
            return new TreeNode(el) {
                @Override
                public List<CtCodeElement> getChildrenHook() {
                    CtCodeElement el = this.getElement();
                    CtExpression<?> expr = null;
                    if (el instanceof CtLocalVariable) {
                        expr = ((CtLocalVariable<?>) el).getDefaultExpression();
                    } else if (el instanceof CtAssignment) {
                        expr = ((CtAssignment<?, ?>) el).getAssignment();
                    } else if (el instanceof CtVariableRead) {
                        // Each Optional.map step turns a null result into an empty Optional, so
                        // the chain ends in null instead of throwing when any link is missing.
                        expr = (CtExpression<?>) Optional.of((CtVariableRead<?>) el)
                                .map(CtVariableAccess::getVariable)
                                .map(CtVariableReference::getDeclaration)
                                .map(CtVariable::getDefaultExpression)
                                .orElse(null);
                    } else if (el instanceof CtBinaryOperator) {
                        CtBinaryOperator<?> op = (CtBinaryOperator<?>) el;
                        // A binary operator has no single defining expression, so both operands
                        // become children and are followed in turn.
                        return List.<CtCodeElement>of(op.getLeftHandOperand(), op.getRightHandOperand());
                    }
                    return expr != null ? Collections.singletonList(expr) : null;
                }
            };
        }

        public boolean areAllValuesPredictable() {
            // Holds the verdict most recently written by a callback; both lambdas overwrite it at
            // every node they see, and the loops below read it after each traversal.
            MutableBoolean res = new MutableBoolean(true);
            // Filled from the init before the update and condition are traversed, so reads of the
            // loop's own counters can count as predictable there.
            LinkedList<CtVariableReference<?>> counterReferences = new LinkedList<>();
            BiFunction<CtCodeElement, TreeIterator, Boolean> statementCheck = (element, iterator) -> {
                // A node passes when it still has children to follow or is a literal; a leaf such
                // as a read of a variable with no initializer fails.
                res.setValue(!iterator.isTerminalNode() || element instanceof CtLiteral);
                return res.getValue();
            };
            BiFunction<CtCodeElement, TreeIterator, Boolean> statementNoCounterCheck = (element, iterator) -> {
                // Adds one exception for update and condition: a leaf that reads a counter
                // variable passes, matched with RulesUtils.equals against the collected
                // references.
                res.setValue(statementCheck.apply(element, iterator)
                        || (element instanceof CtVariableRead<?> && counterReferences.stream()
                        .anyMatch(x -> RulesUtils.equals(x, ((CtVariableRead<?>) element).getVariable()))));
                return res.getValue();
            };
            for (CtStatement statement : this.init) {
                if (statement instanceof CtLocalVariable<?>) {
                    counterReferences.add(((CtLocalVariable<?>) statement).getReference());
                } else if (statement instanceof CtAssignment<?, ?>) {
                    // A plain assignment records its target as a counter only when that target is
                    // a variable write.
                    CtVariableWrite<?> variableWrite = GeneralUtils.safeCast(
                            ((CtAssignment<?, ?>) statement).getAssigned(), CtVariableWrite.class);
                    if (variableWrite != null) {
                        counterReferences.add(variableWrite.getVariable());
                    }
                }
                // Init statements use statementCheck, without the counter exception, and the first
                // failing one returns false at once.
                TreeIterator.forEach(statement, this::createDeclarationFinderNode, statementCheck);
                if (!res.getValue()) return false;
            }
            for (CtStatement operator : this.update) {
                // Operator assignments are CtAssignment too and are traversed; unary updates such
                // as d++ are accepted without traversal, and any other update makes the loop
                // unpredictable.
                if (operator instanceof CtAssignment) {
                    TreeIterator.forEach(operator, this::createDeclarationFinderNode, statementNoCounterCheck);
                } else if (!(operator instanceof CtUnaryOperator)) {
                    return false;
                }
                if (!res.getValue()) return false;
            }
            // The condition is checked last, and its verdict becomes the result.
            TreeIterator.forEach(this.condition, this::createDeclarationFinderNode, statementNoCounterCheck);
            return res.getValue();
        }
    }
}
