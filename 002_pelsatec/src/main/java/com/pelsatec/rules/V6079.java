/*
 * Reports an index that is first used, in an array access or in a call that takes an index
 * argument, and only afterwards compared against a bound, such as a[i] followed by if (i <
 * a.length) or if (i >= 0). For each method body holding such an access, processControlFlows walks
 * the statements in order and keeps a list of IndexAccess records for uses not yet checked. It
 * passes conditions, loop headers, initializers and plain statements to processExpression, whose
 * V6079Visitor records array accesses and drops records whose index variables are written or
 * handed to calls. Each comparison in a condition reaches parseBinaryOperator, which matches it
 * against earlier records and raises a warning anchored at the comparison. Branch results are
 * folded back by mergeInfoBranches. Comparisons of enclosing conditions travel in a shared guard
 * list, and each new record keeps a copy of it, so uses that were already guarded are not
 * reported.
 */
package com.pelsatec.rules;

import com.pelsatec.core.Annotation;
import com.pelsatec.core.IntegerVirtualValue;
import com.pelsatec.core.TypeClassification;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtResource;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.CtWhile;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.path.CtRole;
import spoon.reflect.visitor.EarlyTerminatingScanner;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * The only field declared here is the rule pattern; the record list and the guard list are passed
 * as arguments through every call.
 */
public class V6079 extends PelsaTecRule {

    /**
     * One recorded use of an index that has not been compared yet. It is created only by
     * createIndexAccess and removed once it is reported, once its index variables may have
     * changed, or once their declaring block ends.
     */
    private static class IndexAccess {
        /**
         * The access node itself, an array access or the index-taking invocation; its position is
         * added to the warning and its identity defines equality.
         */
        CtExpression<?> expression;
        CtExpression<?> indexExpression;
        /**
         * Declarations of every variable accessed in the index expression; a write to any of them,
         * or leaving the block that declares one, drops this record.
         */
        Set<CtVariable<?>> dependentVars = new HashSet<>();
        /**
         * Comparisons of the enclosing if, for and while conditions at the time of the use; a
         * comparison of this index with a bound of at most zero, or with nameUpperBound, marks the
         * use as already guarded.
         */
        List<CtBinaryOperator<?>> underBinOperators;
        /**
         * Source text of the bound the index should be checked against, e.g. data.length for
         * data[i] or list.size() for list.get(i); it is compared as text with the other side of a
         * later comparison.
         */
        String nameUpperBound;

        IndexAccess(CtExpression<?> expression, CtExpression<?> indexExpression,
                            List<CtBinaryOperator<?>> underBinOperators, String nameUpperBound) {
            this.expression = expression;
            this.indexExpression = indexExpression;
            // Copied because the caller's guard list is shared and shrinks again once the
            // enclosing condition has been left.
            this.underBinOperators = new ArrayList<>(underBinOperators);
            this.nameUpperBound = nameUpperBound;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is identity of the access node, not its structure, so two textually equal
            // accesses at different places stay separate records, while the same record held by
            // several branch lists still matches in contains and removeAll.
            if (obj instanceof IndexAccess)
                return this.expression == ((IndexAccess)obj).expression;
            return false;
        }

        @Override
        public int hashCode() {
            // Equal records share one node, so hashing that node keeps hashCode consistent with
            // equals.
            return expression.hashCode();
        }
    }

    /**
     * Scans any expression that processExpression does not take apart itself, recording array
     * accesses and dropping records whose index variables may change; it updates the caller's live
     * list, not a copy.
     */
    private class V6079Visitor extends EarlyTerminatingScanner<CtElement> {
        private final List<IndexAccess> indexAccesses;
        /**
         * The current guard comparisons, handed on to every record this visitor creates.
         */
        private final List<CtBinaryOperator<?>> underBinOperators;

        V6079Visitor(@NotNull List<IndexAccess> indexAccesses,
                                              @NotNull List<CtBinaryOperator<?>> underBinOperators) {
            this.indexAccesses = indexAccesses;
            this.underBinOperators = underBinOperators;
        }

        @Override
        public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
            // A non-primitive variable passed as a call argument may be changed by the callee, so
            // records whose index reads it (e.g. a[p.x] with p passed) are dropped; primitive
            // arguments keep their records.
            if (variableRead.getRoleInParent() == CtRole.ARGUMENT && !RulesUtils.isPrimitive(variableRead)) {
                CtVariable<?> variable = variableRead.getVariable().getDeclaration();
                if (variable != null)
                    indexAccesses.removeIf(info -> info.dependentVars.stream().anyMatch(arg -> variable == arg));
            }
            super.visitCtVariableRead(variableRead);
        }

        @Override
        public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
            // After a write such as i = 5 following a[i], a later check of i no longer refers to
            // the value that was used, so every record whose index reads the written variable is
            // dropped.
            CtVariable<?> variable = variableWrite.getVariable().getDeclaration();
            if (variable != null)
                indexAccesses.removeIf(info -> info.dependentVars.stream().anyMatch(arg -> variable == arg));
            super.visitCtVariableWrite(variableWrite);
        }

        @Override
        public <T> void visitCtArrayRead(CtArrayRead<T> arrayRead) {
            // The access is recorded before the target and index are scanned, so a nested access
            // such as b[i] inside a[b[i]] becomes a record of its own as well.
            visitArray(arrayRead);
            super.visitCtArrayRead(arrayRead);
        }

        @Override
        public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
            visitArray(arrayWrite);
            super.visitCtArrayWrite(arrayWrite);
        }

        public void visitArray(CtArrayAccess<?, ?> arrayAccess) {
            // The bound is the target's printed text plus .length, e.g. data.length for data[i].
            String nameUpperBound = String.format("%s.length", arrayAccess.getTarget());
            IndexAccess indexAccess = createIndexAccess(arrayAccess, arrayAccess.getIndexExpression(),
                    underBinOperators, nameUpperBound);
            // Null when createIndexAccess rejects the index, e.g. a literal, a value fixed to one
            // number or a binary expression.
            if (indexAccess != null)
                indexAccesses.add(indexAccess);
        }

        @Override
        public <T> void visitCtFieldRead(CtFieldRead<T> fieldRead) {
            // Same rule as for variable reads, applied to fields passed as non-primitive
            // arguments.
            if (fieldRead.getRoleInParent() == CtRole.ARGUMENT && !RulesUtils.isPrimitive(fieldRead)) {
                CtVariable<?> variable = fieldRead.getVariable().getDeclaration();
                if (variable != null)
                    indexAccesses.removeIf(info -> info.dependentVars.stream().anyMatch(arg -> variable == arg));
            }
            super.visitCtFieldRead(fieldRead);
        }

        @Override
        public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
            // Assigning a field drops every record whose index reads that field.
            CtVariable<?> variable = fieldWrite.getVariable().getDeclaration();
            if (variable != null)
                indexAccesses.removeIf(info -> info.dependentVars.stream().anyMatch(arg -> variable == arg));
            super.visitCtFieldWrite(fieldWrite);
        }

        @Override
        public <R> void visitCtBlock(CtBlock<R> block) {
            // Blocks that are not method bodies belong to the expression being scanned and are
            // walked normally.
            if (!(block.getParent() instanceof CtMethod)) {
                super.visitCtBlock(block);
                return;
            }

            // A method body met inside an expression, e.g. in an anonymous class, is analysed on
            // its own with fresh lists and is not scanned further here, so its uses never mix with
            // the enclosing method's records.
            processControlFlows(block, new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * The message takes the index expression's text and the word variable or expression; each
     * warning is anchored at the late comparison.
     */
    PelsaTecRule.Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("Value of the '%s' %s is checked after use. Potential logical error is present.")
            .setCwe(129)
            .setSecId("SEC-BUF-OVERFLOW")
            .build();

    /**
     * Keeps only records whose nearest enclosing element in the STATEMENT role is the same as the
     * comparison's, e.g. a[i] > 0 && i != 5 inside one if condition; records from earlier
     * statements are removed from the given list.
     */
    private void filterByFirstException(List<IndexAccess> indexAccesses, CtBinaryOperator<?> ctBinaryOperator) {
        indexAccesses.removeIf(indexAccess -> {
            // The filter is rebuilt for each record; it matches any ancestor that sits directly in
            // a statement list.
            TypeFilter<?> upToStatementFilter = new TypeFilter<CtElement>(CtElement.class) {
                @Override
                public boolean matches(CtElement element) {
                    return element.getRoleInParent() == CtRole.STATEMENT;
                }
            };

            CtElement stIndex = indexAccess.expression.getParent(upToStatementFilter);
            CtElement stBinary = ctBinaryOperator.getParent(upToStatementFilter);

            return stIndex != stBinary;
        });
    }

    // Elements lying more than 100 lines apart are not reported together
    boolean isSecondException(CtElement element1, CtElement element2) {
        SourcePosition position1 = element1.getPosition();
        SourcePosition position2 = element2.getPosition();

        if (position1.isValidPosition() && position2.isValidPosition()) {
            return Math.abs(position1.getLine() - position2.getLine()) > 100;
        }

        // When either position is invalid the distance is unknown and the pair is not excluded.
        return false;
    }

    /**
     * Mirrors the operator for swapped operands, so 5 > i is read as i < 5; EQ and NE are
     * symmetric, and any other kind is returned unchanged.
     */
    private BinaryOperatorKind getInverseOperator(BinaryOperatorKind op) {
        switch (op) {
            case LT:
                return BinaryOperatorKind.GT;
            case GT:
                return BinaryOperatorKind.LT;
            case LE:
                return BinaryOperatorKind.GE;
            case GE:
                return BinaryOperatorKind.LE;
            case EQ:
                return BinaryOperatorKind.EQ;
            case NE:
                return BinaryOperatorKind.NE;
        }
        return op;
    }

    /**
     * Returns the single integer the data flow allows for the expression, e.g. 0 for a literal 0,
     * and null when no integer value is known or several values are possible.
     */
    @Nullable
    private Integer getSingletonValueInt(CtExpression<?> expression) {
        IntegerVirtualValue integerVirtualValueExpression = getValue(expression).toInteger();
        if (integerVirtualValueExpression != null &&
                integerVirtualValueExpression.singletonValue().isPresent()) {
            return integerVirtualValueExpression.singletonValue().get().toInt().get();
        }
        return null;
    }

    /**
     * Builds a record for a use of indexExpression inside expression, or returns null when the
     * index is a binary expression such as i + 1, a literal, a value fixed to one number, an
     * expression that RulesUtils.isModifyValue flags for the data flow, or anything containing a
     * this access.
     */
    @Nullable
    private IndexAccess createIndexAccess(CtExpression<?> expression, CtExpression<?> indexExpression,
                                                 List<CtBinaryOperator<?>> underBinOperators, String nameUpperBound) {
        if (indexExpression instanceof CtBinaryOperator) {
            return null;
        }

        if (indexExpression instanceof CtLiteral)
            return null;

        IntegerVirtualValue value = getValue(indexExpression).toInteger();

        if (value != null &&
                value.singletonValue().isPresent()) {
            return null;
        }

        if (RulesUtils.isModifyValue(indexExpression, getDataFlow()))
            return null;

        if (!indexExpression.getElements(new TypeFilter<>(CtThisAccess.class)).isEmpty()) {
            return null;
        }

        IndexAccess indexAccess = new IndexAccess(expression, indexExpression,
                underBinOperators, nameUpperBound);
        // Collects the declaration of every variable access in the index, e.g. i and n for a[f(i,
        // n)]; accesses whose declaration cannot be resolved are left out.
        indexAccess.dependentVars.addAll(indexExpression.getElements(new TypeFilter<CtVariableAccess<?>>(CtVariableAccess.class)).stream()
                .map(arg -> arg.getVariable().getDeclaration()).filter(Objects::nonNull).collect(Collectors.toList()));
        return indexAccess;
    }

    /**
     * Folds each branch's final list into general: a record missing from any branch is dropped,
     * because it was reported or invalidated there, and a record that is new in any branch is
     * added. A null branch marks a path that left the flow and is skipped. Example: general {A,
     * B}, then-branch {A, C} and else-branch null give {A, C}.
     */
    private void mergeInfoBranches(List<IndexAccess> general, List<List<IndexAccess>> listSubIndexAccesses) {
        List<IndexAccess> varsForRemoval = new ArrayList<>();
        List<IndexAccess> newIndexAccesses = new ArrayList<>();
        for (List<IndexAccess> indexAccesses : listSubIndexAccesses) {
            if (indexAccesses == null)
                continue;

            general.stream().filter(arg -> !indexAccesses.contains(arg)).forEach(varsForRemoval::add);

            // Mutates the branch list, which is a fresh copy made by processControlFlows, so that
            // only records created inside the branch remain in it.
            indexAccesses.removeAll(general);
            newIndexAccesses.addAll(indexAccesses);
        }
        general.addAll(newIndexAccesses);
        general.removeAll(varsForRemoval);
    }

    /**
     * Splits a condition into the parts checked one by one. && and || are split recursively, as is
     * any binary operator whose result is not boolean; other boolean binary operators and
     * non-binary expressions are kept whole. Example: i < n && (a[i] > 0 || ok) gives i < n, a[i]
     * > 0 and ok.
     */
    private List<CtExpression<?>> getExpressionsFromCondition(CtExpression<?> expression) {
        List<CtExpression<?>> expressions = new ArrayList<>();
        if (expression instanceof CtBinaryOperator) {
            CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) expression;
            if (ctBinaryOperator.getKind() == BinaryOperatorKind.OR ||
                    ctBinaryOperator.getKind() == BinaryOperatorKind.AND ||
                    !RulesUtils.isBooleanOrBoxed(ctBinaryOperator)) {
                expressions.addAll(getExpressionsFromCondition(ctBinaryOperator.getLeftHandOperand()));
                expressions.addAll(getExpressionsFromCondition(ctBinaryOperator.getRightHandOperand()));
            } else
                expressions.add(ctBinaryOperator);
        } else
            expressions.add(expression);

        return expressions;
    }

    /**
     * Decides whether one comparison checks an index that was already used. On a report it removes
     * the reported records from indexAccesses and returns true; otherwise it returns false, and
     * processExpression scans the operands instead.
     */
    private boolean parseBinaryOperator(CtBinaryOperator<?> ctBinaryOperator, List<IndexAccess> indexAccesses) {
        boolean isLeft = true;
        // Matching is structural through equals, so the i in if (i < n) matches the index of an
        // earlier a[i]; the left operand is tried first, and the right one only when nothing
        // matched.
        List<IndexAccess> suspiciousIndexAccesses = indexAccesses.stream()
                .filter(arg -> arg.indexExpression.equals(ctBinaryOperator.getLeftHandOperand()))
                .collect(Collectors.toList());

        if (suspiciousIndexAccesses.isEmpty()) {
            isLeft = false;
            suspiciousIndexAccesses = indexAccesses.stream()
                    .filter(arg -> arg.indexExpression.equals(ctBinaryOperator.getRightHandOperand()))
                    .collect(Collectors.toList());
        }

        // Drops uses that already sat under a guard, meaning an enclosing comparison of the same
        // index either with a constant of at most zero or with the use's own bound text, e.g. a[i]
        // inside if (i < a.length).
        suspiciousIndexAccesses.removeIf(arg -> arg.underBinOperators.stream().anyMatch(bin -> {
            if (RulesUtils.equals(bin.getLeftHandOperand(), arg.indexExpression)) {
                String strSize = bin.getRightHandOperand().toString();
                Integer valueExpression1 = getSingletonValueInt(bin.getRightHandOperand());
                return (valueExpression1 != null && valueExpression1 <= 0) || strSize.equals(arg.nameUpperBound);
            } else if (RulesUtils.equals(bin.getRightHandOperand(), arg.indexExpression)) {
                String strSize = bin.getLeftHandOperand().toString();
                Integer valueExpression1 = getSingletonValueInt(bin.getLeftHandOperand());
                return (valueExpression1 != null && valueExpression1 <= 0) || strSize.equals(arg.nameUpperBound);
            }
            return false;
        }));

        // Uses lying more than 100 lines from the comparison are not tied to it.
        suspiciousIndexAccesses.removeIf(arg -> isSecondException(arg.expression, ctBinaryOperator));

        if (suspiciousIndexAccesses.isEmpty())
            return false;

        // Normalizes the comparison so the index is on the left: for 0 > i the index is i, the
        // other side is 0 and the operator becomes LT.
        CtExpression<?> indexExpression = isLeft ? ctBinaryOperator.getLeftHandOperand() :
                ctBinaryOperator.getRightHandOperand();
        CtExpression<?> expression = isLeft ? ctBinaryOperator.getRightHandOperand() :
                ctBinaryOperator.getLeftHandOperand();
        BinaryOperatorKind binaryOperatorKind = isLeft ? ctBinaryOperator.getKind() :
                getInverseOperator(ctBinaryOperator.getKind());
        // True when the comparison's nearest enclosing statement is a loop, as for a comparison in
        // a for or while condition.
        boolean isLoop = ctBinaryOperator.getParent(CtStatement.class) instanceof CtLoop;
        // Fills the message's second slot: a variable or field access is called a variable,
        // anything else an expression.
        String addOnMessage = indexExpression instanceof CtVariableAccess ? "variable" : "expression";

        Integer valueExpression = getSingletonValueInt(expression);
        if (valueExpression != null) {
            // Example: after a[i], the checks i >= 0, i < 0 and i <= 0 compare against 0 under GE,
            // LT or LE and are reported, while i < 10 has a positive bound and falls through to
            // return false.
            switch (binaryOperatorKind) {
                case LT:
                case LE:
                case GE:
                    if (valueExpression <= 0) {
                        WarningAdapter warning = rule.add(ctBinaryOperator, indexExpression, addOnMessage);
                        for (IndexAccess i : suspiciousIndexAccesses)
                            warning.addSourcePosition(i.expression, getModule());
                        indexAccesses.removeAll(suspiciousIndexAccesses);
                        return true;
                    }
                    break;
                case GT:
                case EQ:
                case NE:
                    // GT, EQ and NE against a constant are reported at once only for a negative
                    // bound, e.g. i > -1 or i != -1. For a bound of zero or more, the use must
                    // share the comparison's statement, and the index must not have a known lower
                    // end of at least 0.
                    if (valueExpression < 0) {
                        WarningAdapter warning = rule.add(ctBinaryOperator, indexExpression, addOnMessage);
                        for (IndexAccess i : suspiciousIndexAccesses)
                            warning.addSourcePosition(i.expression, getModule());
                        indexAccesses.removeAll(suspiciousIndexAccesses);
                        return true;
                    } else {
                        filterByFirstException(suspiciousIndexAccesses, ctBinaryOperator);
                        if (suspiciousIndexAccesses.isEmpty())
                            return false;
                        IntegerVirtualValue valueIndex = getValue(indexExpression).toInteger();
                        // Example: an interval of [0, 9] for the index has a minimum of 0, so no
                        // warning is raised.
                        if (valueIndex != null && valueIndex.isInterval() && valueIndex.min().toInt().isPresent()
                                && valueIndex.min().toInt().get() >= 0)
                            return false;
                        WarningAdapter warning = rule.add(ctBinaryOperator, indexExpression, addOnMessage)
                                .setLevel(WarningLevel.LEVEL_3);
                        for (IndexAccess i : suspiciousIndexAccesses)
                            warning.addSourcePosition(i.expression, getModule());
                        indexAccesses.removeAll(suspiciousIndexAccesses);
                        return true;
                    }
            }
        } else {
            // When the bound is a call or a field read, such as list.size(), only uses whose
            // recorded bound text equals it are reported, and one warning collects all of them.
            if (expression instanceof CtInvocation || expression instanceof CtFieldRead) {
                switch (binaryOperatorKind) {
                    case LT:
                    case GT:
                    case LE:
                    case GE:
                    case EQ:
                    case NE:
                        // The use must share the comparison's statement only in a loop condition;
                        // in an if condition any earlier use with a matching bound counts.
                        if (isLoop) {
                            filterByFirstException(suspiciousIndexAccesses, ctBinaryOperator);
                            if (suspiciousIndexAccesses.isEmpty())
                                return false;
                        }

                        WarningAdapter warning = null;
                        for (IndexAccess i : suspiciousIndexAccesses) {
                            // Text match: the record for arr[i] has the bound arr.length, so it
                            // matches i < arr.length but not i < other.length.
                            if (Objects.equals(i.nameUpperBound, expression.toString())) {
                                if (warning == null)
                                    warning = rule.add(ctBinaryOperator, indexExpression, addOnMessage);
                                warning.addSourcePosition(i.expression, getModule());
                                // Records are removed one by one because only the matching ones
                                // are reported; the others stay pending.
                                indexAccesses.remove(i);
                            }
                        }
                        return warning != null;
                }
            } else if (expression instanceof CtVariableRead) {
                switch (binaryOperatorKind) {
                    case LT:
                    case GT:
                    case LE:
                    case GE:
                    case EQ:
                    case NE:
                        filterByFirstException(suspiciousIndexAccesses, ctBinaryOperator);
                        if (suspiciousIndexAccesses.isEmpty())
                            return false;
                        WarningAdapter warning = rule.add(ctBinaryOperator, indexExpression, addOnMessage)
                                .setLevel(WarningLevel.LEVEL_3);
                        for (IndexAccess i : suspiciousIndexAccesses)
                            warning.addSourcePosition(i.expression, getModule());
                        indexAccesses.removeAll(suspiciousIndexAccesses);
                        return true;
                }
            }
        }

        // Reached when no case above reports, e.g. a positive constant under LT, an operator that
        // is not a comparison, or a bound that is neither a constant, a call, a field read nor a
        // variable read.
        return false;
    }

    /**
     * Walks one expression, sending comparisons to parseBinaryOperator, recording index-taking
     * calls and leaving everything else to V6079Visitor; it mutates indexAccesses directly.
     */
    private void processExpression(CtExpression<?> ctExpression, List<IndexAccess> indexAccesses,
                                          List<CtBinaryOperator<?>> underBinOperators) {

        if (ctExpression instanceof CtBinaryOperator) {
            CtBinaryOperator<?> ctBinaryOperator = (CtBinaryOperator<?>) ctExpression;

            if (ctBinaryOperator.getKind() != BinaryOperatorKind.OR &&
                    ctBinaryOperator.getKind() != BinaryOperatorKind.AND &&
                    RulesUtils.isBooleanOrBoxed(ctBinaryOperator)) {
                // When the comparison is reported its operands are not scanned, so an access
                // inside it, such as a[i] in a[i] > 0, is not recorded.
                if (!parseBinaryOperator(ctBinaryOperator, indexAccesses)) {
                    processExpression(ctBinaryOperator.getLeftHandOperand(), indexAccesses, underBinOperators);
                    processExpression(ctBinaryOperator.getRightHandOperand(), indexAccesses, underBinOperators);
                }
            } else {
                // &&, || and non-boolean operators such as i + 1 are only split into their
                // operands.
                processExpression(ctBinaryOperator.getLeftHandOperand(), indexAccesses, underBinOperators);
                processExpression(ctBinaryOperator.getRightHandOperand(), indexAccesses, underBinOperators);
            }
        } else if (ctExpression instanceof CtInvocation) {
            CtInvocation<?> invocation = (CtInvocation<?>) ctExpression;
            // The receiver is processed before the call itself, so uses inside the target
            // expression are recorded first.
            processExpression(invocation.getTarget(), indexAccesses, underBinOperators);

            Annotation annotation = getMethodAnnotation(invocation);

            // A non-pure call may change the variables its targets are read from
            if (!annotation.getPure()) {
                // Collects the declarations of variables read as receivers of calls within the
                // target, e.g. a in a.b().c(); records whose index reads any of them are then
                // dropped.
                List<CtVariable<?>> collect = invocation.getTarget().getElements(new TypeFilter<CtVariableRead<?>>(CtVariableRead.class))
                        .stream()
                        .filter(arg -> arg.getRoleInParent() == CtRole.TARGET && arg.getParent() instanceof CtInvocation)
                        .map(arg -> arg.getVariable().getDeclaration())
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                indexAccesses.removeIf(info -> info.dependentVars.stream()
                        .anyMatch(var -> collect.stream().anyMatch(arg -> arg == var)));
            }

            // -1 means the called method takes no index argument; any other value is the position
            // of the index among the arguments.
            if (annotation.getIndexArgument() != -1) {
                // A position outside the argument list ends processing of this call here, before
                // its arguments are scanned.
                if (annotation.getIndexArgument() < 0 || annotation.getIndexArgument() >= invocation.getArguments().size())
                    return;

                Annotation argAnnotation = getDataFlow().getTypeAnnotation(invocation.getTarget());

                String nameUpperBound;
                // For a String target the expected bound is s.length(); for any other target it is
                // list.size(), taking the target's printed text.
                if (argAnnotation != null && argAnnotation.is(TypeClassification.String)) {
                    nameUpperBound = String.format("%s.length()", invocation.getTarget());
                } else {
                    nameUpperBound = String.format("%s.size()", invocation.getTarget());
                }
                IndexAccess indexAccess = createIndexAccess(invocation, invocation.getArguments()
                        .get(annotation.getIndexArgument()), underBinOperators, nameUpperBound);
                if (indexAccess != null) indexAccesses.add(indexAccess);
            }

            // Arguments are scanned after the call's own record is made, so a nested use such as
            // a[i] in get(a[i]) is also recorded.
            for (CtExpression<?> arg : invocation.getArguments())
                processExpression(arg, indexAccesses, underBinOperators);

        } else if (ctExpression instanceof CtAssignment) {
            CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) ctExpression;
            // The right side goes first: in i = a[i], the use a[i] is recorded, then the write to
            // i drops it; the reverse order would keep a record whose index no longer holds the
            // value that was used.
            processExpression(assignment.getAssignment(), indexAccesses, underBinOperators);
            processExpression(assignment.getAssigned(), indexAccesses, underBinOperators);
        } else {
            // Every other expression, including unary operators and array accesses, goes to a
            // fresh visitor that shares the same lists.
            V6079Visitor visitor = new V6079Visitor(indexAccesses, underBinOperators);
            visitor.scan(ctExpression);
        }
    }

    /**
     * Starts a fresh declaration list, so locals declared in this block are forgotten when it
     * ends.
     */
    @Nullable
    private List<IndexAccess> processControlFlows(CtStatementList ctStatements, List<IndexAccess> indexAccesses,
                                                         List<CtBinaryOperator<?>> underBinOperators) {
        return processControlFlows(ctStatements, indexAccesses, underBinOperators, new ArrayList<>());
    }

    // Returns null when the statement list ends the control flow (return, throw, continue)
    @Nullable
    private List<IndexAccess> processControlFlows(CtStatementList ctStatements, List<IndexAccess> indexAccesses,
                                                         List<CtBinaryOperator<?>> binaryOperators,
                                                         List<CtVariable<?>> declVarsInCurrentBlock) {
        // A missing list, e.g. an absent finally block, is treated like a path that ended, and
        // mergeInfoBranches ignores it.
        if (ctStatements == null)
            return null;

        // Works on a copy so that a branch never changes its caller's list; the caller merges the
        // returned list back.
        List<IndexAccess> currentIndexAccess = new ArrayList<>(indexAccesses);
        for (CtStatement statement : ctStatements) {
            if (statement instanceof CtBlock) {
                // A nested block counts as a single branch; if it ends in return, throw or
                // continue it yields null and the list stays as it was.
                mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows((CtBlock<?>) statement,
                        currentIndexAccess, binaryOperators)));
            } else if (statement instanceof CtIf) {
                CtIf ctIf = (CtIf) statement;

                CtExpression<?> condition = ctIf.getCondition();
                // The condition's own comparisons are tracked separately so that exactly these are
                // taken off the shared guard list after both branches.
                List<CtBinaryOperator<?>> currentBinaryOperators = new ArrayList<>();
                List<CtExpression<?>> expressionsInCondition = getExpressionsFromCondition(condition);
                for (CtExpression<?> expr : expressionsInCondition) {
                    if (expr instanceof CtBinaryOperator) {
                        currentBinaryOperators.add((CtBinaryOperator<?>) expr);
                        // Added before the part is processed and before the branches, so uses in
                        // later parts of the condition and in the branches keep these comparisons
                        // as guards.
                        binaryOperators.add((CtBinaryOperator<?>) expr);
                    }
                    // Later parts see uses recorded by earlier ones: in a[i] > 0 && i >= 0, the
                    // first part records a[i] and the second part reports it.
                    processExpression(expr, currentIndexAccess, binaryOperators);
                }

                List<List<IndexAccess>> subIndexAccesses = new ArrayList<>();

                CtStatement thenStatement = ctIf.getThenStatement();
                if (thenStatement instanceof CtBlock)
                    subIndexAccesses.add(processControlFlows((CtBlock<?>) thenStatement,
                            currentIndexAccess, binaryOperators));

                CtStatement elseStatement = ctIf.getElseStatement();
                if (elseStatement instanceof CtBlock)
                    subIndexAccesses.add(processControlFlows((CtBlock<?>) elseStatement,
                            currentIndexAccess, binaryOperators));

                // A branch that ends in return or throw gives null and leaves no mark on the list.
                mergeInfoBranches(currentIndexAccess, subIndexAccesses);

                // Removal is by identity, so equal-looking comparisons from outer conditions stay
                // in the guard list.
                binaryOperators.removeIf(bin -> currentBinaryOperators.stream().anyMatch(arg -> arg == bin));
            } else if (statement instanceof CtSwitch) {
                CtSwitch<?> ctSwitch = (CtSwitch<?>) statement;

                CtExpression<?> selector = ctSwitch.getSelector();
                processExpression(selector, currentIndexAccess, binaryOperators);

                // Every case is walked from the same state left after the selector, like separate
                // branches.
                List<List<IndexAccess>> subIndexAccesses = ctSwitch.getCases().stream()
                        .map(ctCase -> processControlFlows(ctCase, currentIndexAccess, binaryOperators)).collect(Collectors.toList());

                mergeInfoBranches(currentIndexAccess, subIndexAccesses);
            } else if (statement instanceof CtLoop) {
                CtLoop ctLoop = (CtLoop) statement;

                if (ctLoop instanceof CtFor) {
                    CtFor ctFor = (CtFor) ctLoop;
                    // For-init declarations join declVarsInCurrentBlock, which the body also
                    // receives, so records depending on the loop variable are dropped when the
                    // body ends.
                    for (CtStatement st : ctFor.getForInit()) {
                        if (st instanceof CtExpression)
                            processExpression((CtExpression<?>) st, currentIndexAccess, binaryOperators);
                        else if (st instanceof CtLocalVariable) {
                            declVarsInCurrentBlock.add((CtLocalVariable<?>) st);
                            processExpression(((CtLocalVariable<?>) st).getDefaultExpression(), currentIndexAccess, binaryOperators);
                        }
                    }

                    List<CtBinaryOperator<?>> currentBinaryOperators = new ArrayList<>();
                    List<CtExpression<?>> expressionsInCondition = getExpressionsFromCondition(ctFor.getExpression());
                    for (CtExpression<?> expr : expressionsInCondition) {
                        if (expr instanceof CtBinaryOperator) {
                            currentBinaryOperators.add((CtBinaryOperator<?>) expr);
                            binaryOperators.add((CtBinaryOperator<?>) expr);
                        }
                        processExpression(expr, currentIndexAccess, binaryOperators);
                    }

                    // The body is walked once with the header comparisons as guards, so a[i] in
                    // the body of for (...; i < a.length; ...) is not reported by a later i <
                    // a.length.
                    if (ctFor.getBody() instanceof CtBlock)
                        mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows((CtBlock<?>)ctFor.getBody(),
                                currentIndexAccess, binaryOperators, declVarsInCurrentBlock)));

                    // Updates are processed after the body, the order in which they run.
                    for (CtStatement st : ctFor.getForUpdate()) {
                        if (st instanceof CtExpression)
                            processExpression((CtExpression<?>) st, currentIndexAccess, binaryOperators);
                    }
                    binaryOperators.removeIf(bin -> currentBinaryOperators.stream().anyMatch(arg -> arg == bin));
                } else if (ctLoop instanceof CtForEach) {
                    CtForEach ctForEach = (CtForEach) ctLoop;
                    // The element variable is treated as a local of the body, so uses indexed by
                    // it do not outlive the loop.
                    declVarsInCurrentBlock.add(ctForEach.getVariable());
                    processExpression(ctForEach.getExpression(), currentIndexAccess, binaryOperators);

                    if (ctForEach.getBody() instanceof CtBlock)
                        mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows((CtBlock<?>) ctForEach.getBody(),
                                currentIndexAccess, binaryOperators, declVarsInCurrentBlock)));
                } else if (ctLoop instanceof CtWhile) {
                    CtWhile ctWhile = (CtWhile) ctLoop;

                    List<CtBinaryOperator<?>> currentBinaryOperators = new ArrayList<>();
                    // As for if, the loop condition's comparisons act as guards for the body and
                    // are removed afterwards.
                    List<CtExpression<?>> expressionsInCondition = getExpressionsFromCondition(ctWhile.getLoopingExpression());
                    for (CtExpression<?> expr : expressionsInCondition) {
                        if (expr instanceof CtBinaryOperator) {
                            currentBinaryOperators.add((CtBinaryOperator<?>) expr);
                            binaryOperators.add((CtBinaryOperator<?>) expr);
                        }
                        processExpression(expr, currentIndexAccess, binaryOperators);
                    }

                    if (ctWhile.getBody() instanceof CtBlock)
                        mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows((CtBlock<?>)ctWhile.getBody(),
                                currentIndexAccess, binaryOperators)));

                    binaryOperators.removeIf(bin -> currentBinaryOperators.stream().anyMatch(arg -> arg == bin));
                } else if (ctLoop instanceof CtDo) {
                    CtDo ctDo = (CtDo) ctLoop;

                    // The do body runs before its condition, so it is walked first; the condition
                    // is neither split nor added to the guard list.
                    if (ctDo.getBody() instanceof CtBlock)
                        mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows((CtBlock<?>) ctDo.getBody(),
                                currentIndexAccess, binaryOperators)));
                    processExpression(ctDo.getLoopingExpression(), currentIndexAccess, binaryOperators);
                }
            } else if (statement instanceof CtSynchronized) {
                CtSynchronized ctSynchronized = (CtSynchronized) statement;

                // A synchronized block is walked as one branch.
                mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows(ctSynchronized.getBlock(),
                        currentIndexAccess, binaryOperators)));
            } else if (statement instanceof CtTry) {
                CtTry ctTry = (CtTry) statement;
                if (ctTry instanceof CtTryWithResource) {
                    CtTryWithResource ctTryWithResource = (CtTryWithResource) ctTry;
                    // Resource variables are treated as locals of the try, and their initializers
                    // are scanned like local declarations.
                    for (CtResource<?> st : ctTryWithResource.getResources()) {
                        if (!(st instanceof CtVariable))
                            continue;
                        CtVariable<?> stVariable = (CtVariable<?>) st;
                        declVarsInCurrentBlock.add(stVariable);
                        processExpression(stVariable.getDefaultExpression(),
                                currentIndexAccess, binaryOperators);
                    }
                }
                mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows(ctTry.getBody(),
                        currentIndexAccess, binaryOperators, declVarsInCurrentBlock)));

                // Each catch clause starts from the state after the whole try body; the finally
                // block is then merged as one more branch.
                List<List<IndexAccess>> subIndexAccess = ctTry.getCatchers().stream().map(ctCatch ->
                        processControlFlows(ctCatch.getBody(), currentIndexAccess, binaryOperators))
                        .collect(Collectors.toList());

                mergeInfoBranches(currentIndexAccess, subIndexAccess);

                mergeInfoBranches(currentIndexAccess, Collections.singletonList(processControlFlows(ctTry.getFinalizer(),
                        currentIndexAccess, binaryOperators)));
            } else if (statement instanceof CtLocalVariable) {
                // Kept so that uses indexed by this local are forgotten when the enclosing block
                // ends.
                declVarsInCurrentBlock.add((CtLocalVariable<?>) statement);
                processExpression(((CtLocalVariable<?>) statement).getDefaultExpression(), currentIndexAccess, binaryOperators);
            } else if (statement instanceof CtReturn) {
                CtReturn<?> ctReturn = (CtReturn<?>) statement;
                processExpression(ctReturn.getReturnedExpression(), currentIndexAccess, binaryOperators);
                // Null tells the caller that this path left the block, so its records must not be
                // merged back.
                return null;
            } else if (statement instanceof CtThrow) {
                CtThrow ctThrow = (CtThrow) statement;
                processExpression(ctThrow.getThrownExpression(), currentIndexAccess, binaryOperators);
                return null;
            } else if (statement instanceof CtContinue) {
                // Continue ends this path too; statements after it are not walked.
                return null;
            } else if (statement instanceof CtExpression) {
                processExpression((CtExpression<?>) statement, currentIndexAccess, binaryOperators);
            }
        }

        // Drops records whose index reads a variable declared here, since no later statement can
        // check them.
        currentIndexAccess.removeIf(info -> info.dependentVars.stream()
                .anyMatch(varInfo -> declVarsInCurrentBlock.stream()
                        .anyMatch(varForRemoval -> varInfo == varForRemoval)));

        return currentIndexAccess;
    }

    /**
     * Entry point for each visited block. Only method bodies are analysed, each starting with
     * empty record and guard lists; the returned list is discarded because warnings are raised
     * during the walk.
     */
    public <R> void visitCtBlock(CtBlock<R> block) {
        if (!(block.getParent() instanceof CtMethod))
            return;

        // Analyse the method body only if it contains some indexed access
        EarlyTerminatingScanner<Boolean> scanner = new EarlyTerminatingScanner<Boolean>() {
            @Override
            public <T> void visitCtArrayRead(CtArrayRead<T> arrayRead) {
                // Any array read is enough, so the scan stops at once.
                setResult(true);
                terminate();
            }

            @Override
            public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
                // An array write is enough for the same reason.
                setResult(true);
                terminate();
            }

            @Override
            public <T> void visitCtInvocation(CtInvocation<T> invocation) {
                if (getMethodAnnotation(invocation).getIndexArgument() != -1) {
                    setResult(true);
                    terminate();
                    return;
                }
                // Calls without an index argument are searched further, since their target or
                // arguments may hold an indexed access.
                super.visitCtInvocation(invocation);
            }
        };

        scanner.scan(block);

        // A null result means the scan never found such an access.
        if (scanner.getResult() != null && scanner.getResult()) {
            processControlFlows(block, new ArrayList<>(), new ArrayList<>());
        }
    }
}
