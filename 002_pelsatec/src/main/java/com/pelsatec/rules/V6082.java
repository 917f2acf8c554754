/*
 * Detects double-checked locking on a field. It starts from a `synchronized` block whose enclosing
 * `if` null-checks a field, and requires a nested `if` at the top level of that block to check the
 * same field. A non-volatile field is reported straight away. The branch where the field is null
 * is then walked; if it consists solely of a call to a method of the same class, that method's
 * body is walked instead. Within the walk, the first non-null assignment is recorded, later
 * unguarded reassignments are reported, and uses of the field after the assignment raise a
 * non-atomic warning whose level depends on how the object is touched. Each finding is also passed
 * to the linked V5304 rule.
 */
package com.pelsatec.rules;

import com.pelsatec.Box;
import com.pelsatec.dataflow.MethodAnnotation;
import com.pelsatec.visitors.StatementWalker;
import com.pelsatec.warnings.WarningLevel;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtTry;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6082 extends PelsaTecRule {
    /**
     * This builder carries the CWE and identifier settings, and all three patterns below are built
     * from this same instance.
     */
    private final PatternBuilder ruleBuilder = new PatternBuilder()
        .setCwe(609)
        .setSastId("CERT-LCK10-J")
        .setSecId("SEC-SYNCHRONIZATION");

    private final Pattern nonVolatilePattern = ruleBuilder
        .setMessage("Unsafe double-checked locking. The field should be declared as volatile.")
        .setLevel(WarningLevel.LEVEL_1)
        .build();

    private final Pattern nonAtomicPattern = ruleBuilder
        .setMessage("Unsafe double-checked locking. Object was assigned to the field before it was initialized.")
        .build();

    private final Pattern reassignNonNullPattern = ruleBuilder
        .setMessage("Unsafe double-checked locking. A previously assigned object may be replaced by another object.")
        .setLevel(WarningLevel.LEVEL_2)
        .build();

    private final LinkedRule<V5304> owaspRule = new LinkedRule<>(V5304.class);

    /**
     * Returns the field declaration compared with null in a condition such as `f == null` or `null
     * != f`. The result is empty when the condition is not an equality test against null or the
     * other operand is not a field read.
     */
    private Box<CtField<?>> getNullCheckedField(Box<CtIf> ifBlock) {
        return ifBlock
            .map(CtIf::getCondition)
            .safeCast(CtBinaryOperator.class)
            .filter(it -> it.getKind() == BinaryOperatorKind.EQ || it.getKind() == BinaryOperatorKind.NE)
            .filter(it -> RulesUtils.isNullLiteral(it.getLeftHandOperand()) || RulesUtils.isNullLiteral(it.getRightHandOperand()))
            .map(it -> RulesUtils.isNullLiteral(it.getLeftHandOperand()) ? it.getRightHandOperand() : it.getLeftHandOperand())
            .safeCast(CtFieldRead.class)
            .map(it -> it.getVariable())
            .map(CtFieldReference::getFieldDeclaration);
    }

    /**
     * Climbs from an access of the checked field to rate how it is used. A write through it, as in
     * `inst.cfg.x = 5`, gives LEVEL_1. Passing it as a non-primitive argument gives LEVEL_3.
     * Calling a method on it that is not annotated pure gives LEVEL_2. A pure call or a further
     * field read keeps climbing, and any other parent yields null.
     */
    private WarningLevel getModificationWarningLevel(CtElement element) {
        while (true) {
            CtElement parent = element.getParent();

            if (parent instanceof CtFieldWrite) {
                return WarningLevel.LEVEL_1;
            } else if (parent instanceof CtFieldRead) {
                element = parent;
            } else if (!(parent instanceof CtInvocation)) {
                return null;
            } else {
                // Only the argument position is rated here; a receiver position falls through to
                // the purity check of the called method.
                if (element.getRoleInParent() == CtRole.ARGUMENT) {
                    Box<?> nonPrimitiveFieldType = Box.of(element)
                        .safeCast(CtFieldRead.class)
                        .map(it -> it.getType())
                        .filter(it -> !it.isPrimitive());

                    return nonPrimitiveFieldType.isPresent() ? WarningLevel.LEVEL_3 : null;
                }

                MethodAnnotation annotation = getDataFlow().getMethodAnnotation((CtInvocation<?>) parent);
                if (annotation == null || !annotation.getAnnotation().getPure()) {
                    return WarningLevel.LEVEL_2;
                }

                element = parent;
            }
        }
    }

    /**
     * Walks from a statement's path up to, but excluding, `root`. It returns true when some
     * enclosing `if` tests the field and the walk came up through the branch where the field is
     * null: the then-branch of `==` or the else-branch of `!=`.
     */
    private boolean isNull(CtVariable<?> field, StatementWalker.Path path, StatementWalker.Path root) {
        StatementWalker.Path previousPath = null;

        while (path != null && path != root) {
            Box<CtIf> ifOperator = Box.ofNullable(path.getStatement()).safeCast(CtIf.class);

            // `previousPath` is the child the walk came from, so an `if` is only judged once the
            // branch taken is known.
            if (previousPath != null && getNullCheckedField(ifOperator).filter(it -> it == field).isPresent()) {
                Box<BinaryOperatorKind> operator = ifOperator
                    .map(CtIf::getCondition)
                    .safeCast(CtBinaryOperator.class)
                    .map(it -> it.getKind());

                if (previousPath.getStatement() == ifOperator.get().getThenStatement() && operator
                    .filter(it -> it == BinaryOperatorKind.EQ)
                    .isPresent() ||
                    previousPath.getStatement() == ifOperator.get().getElseStatement() && operator
                        .filter(it -> it == BinaryOperatorKind.NE)
                        .isPresent()) {
                    return true;
                }
            }

            previousPath = path;
            path = path.getParent();
        }

        return false;
    }

    /**
     * Reports whether two statements lie in different branches of the nearest enclosing if, try or
     * switch that contains both. For example, an assignment in a then-branch and a reassignment in
     * the else-branch count as siblings; with no such enclosing statement the result is false.
     */
    private boolean areSiblings(StatementWalker.Path first, StatementWalker.Path second) {
        StatementWalker.Path previousPath = null;

        while (first != null) {
            if (previousPath != null &&
                (first.getStatement() instanceof CtIf || first.getStatement() instanceof CtTry || first.getStatement() instanceof CtSwitch) &&
                second.isInsideOf(first)) {
                return !second.isInsideOf(previousPath);
            }
            previousPath = first;
            first = first.getParent();
        }

        return false;
    }

    @Override
    public void visitCtSynchronized(CtSynchronized synchro) {
        // The outer `if` may hold the synchronized block directly or through its then-block, so a
        // block parent is skipped over.
        Box<CtField<?>> checkedField = Box
            .ofNullable(synchro.getParent())
            .map(it -> it instanceof CtBlock ? it.getParent() : it)
            .safeCast(CtIf.class)
            .swap(this::getNullCheckedField);

        if (checkedField.isEmpty()) {
            return;
        }

        Box<CtStatement> branchToCheck = Box.empty();

        // Only the top-level statements of the synchronized body are searched, and the first `if`
        // testing the same field wins.
        for (CtStatement statement : synchro.getBlock()) {
            Box<CtIf> ifStatement = Box.of(statement).safeCast(CtIf.class);
            Box<CtField<?>> currentCheckedField = ifStatement.swap(this::getNullCheckedField);

            if (!currentCheckedField.isEmpty() && currentCheckedField.get() == checkedField.get()) {
                // The cast cannot fail because `getNullCheckedField` already accepted this
                // condition as a binary operator. The null branch is the then-branch for `==` and
                // the else-branch for `!=`.
                branchToCheck = ifStatement
                    .map(it -> (CtBinaryOperator<?>)it.getCondition())
                    .map(it -> it.getKind() == BinaryOperatorKind.EQ ? ifStatement.get().getThenStatement() : ifStatement.get().getElseStatement())
                    .safeCast(CtStatement.class);
                break;
            }
        }

        if (branchToCheck.isEmpty()) {
            return;
        }

        // Missing `volatile` is reported as soon as both checks are found, independent of what the
        // walk below finds.
        if (!checkedField.get().hasModifier(ModifierKind.VOLATILE)) {
            nonVolatilePattern
                .add(checkedField.get())
                .addSourcePosition(synchro, getModule());
            owaspRule.get().applyNonVolatileField(synchro, checkedField.get());
        }

        // Covers `if (inst == null) { init(); }`: when the branch consists of one call to a method
        // declared in the same class, that method's body is analysed instead.
        Box<? extends CtBlock> singleMethodCallBody = branchToCheck
            .safeCast(CtStatementList.class)
            .map(CtStatementList::getStatements)
            .filter(it -> it.size() == 1)
            .map(it -> it.get(0))
            .safeCast(CtAbstractInvocation.class)
            .map(it -> it.getExecutable())
            .map(CtExecutableReference::getExecutableDeclaration)
            .map(CtExecutable::getBody)
            .filter(it -> synchro.getParent(CtClass.class) == it.getParent(CtClass.class));

        CtStatement body = singleMethodCallBody.isPresent() ? singleMethodCallBody.get() : branchToCheck.get();

        // One-element arrays let the anonymous walker write results that stay visible after
        // `walk()` returns.
        CtStatement[] assignment = new CtStatement[1];
        WarningLevel[] warningLevel = new WarningLevel[1];

        new StatementWalker(body) {
            private Path assignmentPath = null;

            @Override
            protected void onStatement(CtStatement statement, Path path) {
                Box<? extends CtField> assignedField = Box
                    .of(statement)
                    .safeCast(CtAssignment.class)
                    .map(it -> it.getAssigned())
                    .safeCast(CtFieldWrite.class)
                    .map(it -> it.getVariable())
                    .map(CtFieldReference::getFieldDeclaration)
                    .filter(it -> it == checkedField.get());
                // Statements before the first non-null assignment are ignored. After it, further
                // assignments to the field are checked as reassignments, and every other statement
                // is scanned for accesses of the field.
                if (assignment[0] == null) {
                    if (assignedField.isPresent() && !RulesUtils.isNullLiteral(((CtAssignment<?, ?>)statement).getAssignment())) {
                        assignment[0] = statement;
                        assignmentPath = path;
                    }
                } else if (assignedField.isPresent()) {
                    // A reassignment is tolerated when an enclosing check shows the field is null
                    // at that point, or when it sits in a different branch from the first
                    // assignment.
                    if (!isNull(checkedField.get(), path, assignmentPath) && !areSiblings(assignmentPath, path)) {
                        reassignNonNullPattern
                            .add(statement)
                            .addSourcePosition(assignment[0], getModule());
                        owaspRule.get().applyFieldReassign(assignment[0], statement);
                    }
                } else {
                    for (CtFieldAccess<?> fieldAccess : statement.getElements(new TypeFilter<>(CtFieldAccess.class))) {
                        if (fieldAccess.getVariable().getFieldDeclaration() != checkedField.get()) {
                            continue;
                        }

                        WarningLevel newWarningLevel = getModificationWarningLevel(fieldAccess);
                        // The first non-null level is taken, and after that only a higher level
                        // replaces it, so a null result never clears an earlier level.
                        if (warningLevel[0] == null || newWarningLevel != null && newWarningLevel.isHigherThan(warningLevel[0])) {
                            warningLevel[0] = newWarningLevel;
                        }

                        // Reaching LEVEL_1 ends the whole walk through `terminate()`, and the
                        // `break` leaves the loop over this statement's accesses.
                        if (warningLevel[0] == WarningLevel.LEVEL_1) {
                            terminate();
                            break;
                        }
                    }
                }
            }
        }.walk();

        // A level is set only after an assignment was recorded, so `assignment[0]` is non-null
        // here. When a called method was analysed, the synchronized block's position is added as
        // well.
        if (warningLevel[0] != null) {
            WarningAdapter warning = nonAtomicPattern
                .add(assignment[0])
                .setLevel(warningLevel[0]);
            if (body != branchToCheck.get()) {
                warning.addSourcePosition(synchro, getModule());
            }
            owaspRule.get().applyNonAtomicInitialization(synchro, assignment[0], warningLevel[0]);
        }
    }
}
