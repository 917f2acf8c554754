/*
 * Flags an array or collection element access inside a for loop body that uses a constant index,
 * when the loop header reads that same container's size or length. visitCtFor first skips loops
 * that lack a condition or body, or whose init clause declares a variable the update clause never
 * touches. It collects element accesses from the body without entering nested loops and groups
 * them by target. It then keeps containers accessed exactly once, with a constant index, not
 * accessed in the header itself, bounded by size() or length in the header, and with no
 * remove-like call in the body. Header expressions are gathered lazily and shared by two of the
 * filters.
 */
package com.pelsatec.rules;

import com.pelsatec.Lazy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtWhile;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtScanner;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * <p>
 * It is suspicious that an object is being accessed only by a constant index inside a loop.
 */
public class V6016 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("Suspicious access to element by a constant index inside a loop.")
            .setExtendedMessage("Suspicious access to element of '%s' object by a constant index inside a loop.").build();

    @Override
    public void visitCtFor(CtFor forLoop) {
        // A loop with no condition has no header bound to compare against, and one with no body
        // has nothing to scan.
        if (forLoop.getExpression() == null || forLoop.getBody() == null) {
            return;
        }

        //For expressions contain a greater number of diverse counters that should be comparable
        if (isAnyCounterAbsentInForUpdateExpression(forLoop)) {
            return;
        }

        // Header accesses are computed only if some candidate gets past the cheaper filters.
        Lazy<List<CtTargetedExpression<?, ?>>> elements = Lazy.of(() ->
                getTargetedExpressionsFromForExpressions(forLoop));

        List<CtTargetedExpression<?, ?>> list = getArrayOrCollectionAccesses(forLoop);

        list.stream()
                .collect(Collectors.groupingBy(CtTargetedExpression::getTarget))
                .values().stream()
                .filter(v -> v.size() == 1)
                .flatMap(Collection::stream)
                .filter(targetedExpression -> targetedExpression.getTarget() != null)
                .filter(this::isConstantIndex)
                .filter(targetedExpression -> elements.get().stream()
                        .noneMatch(targetedExpression::equals))
                .filter(targetedExpression -> hasSizeAccessInForExpressions(elements.get(),
                        targetedExpression.getTarget()))
                .filter(targetedExpression -> !hasRemove(forLoop.getBody(), targetedExpression.getTarget()))
                .forEach(targetedExpression -> rule.add(targetedExpression, targetedExpression.getTarget()));
    }

    private boolean isAnyCounterAbsentInForUpdateExpression(CtFor forLoop){
        TypeFilter<CtVariableAccess<?>> variableAccessTypeFilter = new TypeFilter<>(CtVariableAccess.class);

        // References to every variable read or written anywhere in the update clause.
        List<CtVariableReference<?>> forUpdateUsedVars = forLoop.getForUpdate().stream()
                .map(e -> e.getElements(variableAccessTypeFilter))
                .flatMap(Collection::stream)
                .map(CtVariableAccess::getVariable)
                .collect(Collectors.toList());

        TypeFilter<CtLocalVariable<?>> localVariableTypeFilter = new TypeFilter<>(CtLocalVariable.class);

        // True when any local declared in the init clause is missing from those references; an
        // empty init clause gives false.
        return forLoop.getForInit().stream()
                .map(e -> e.getElements(localVariableTypeFilter))
                .flatMap(Collection::stream)
                .map(CtLocalVariable::getReference)
                .anyMatch(v -> !forUpdateUsedVars.contains(v));

    }

    /**
     * Collects targeted expressions, such as invocations and field or array accesses, from the
     * update, init and condition clauses.
     */
    private List<CtTargetedExpression<?, ?>> getTargetedExpressionsFromForExpressions(CtFor forLoop) {
        TypeFilter<CtTargetedExpression<?, ?>> filter = new TypeFilter<>(CtTargetedExpression.class);
        return StreamEx
                .<CtElement>empty()
                .append(forLoop.getForUpdate())
                .append(forLoop.getForInit())
                .append(forLoop.getExpression())
                .map(e -> e.getElements(filter))
                .toFlatList(Function.identity());
    }

    private List<CtTargetedExpression<?, ?>> getArrayOrCollectionAccesses(CtFor loop) {
        List<CtTargetedExpression<?, ?>> res = new ArrayList<>();
        CtScanner scanner = new CtScanner() {
            @Override
            public <T> void visitCtInvocation(CtInvocation<T> inv) {
                // The call to super runs first, so accesses nested inside the arguments are
                // collected too.
                super.visitCtInvocation(inv);
                // Only get or set calls that have at least one argument and a receiver typed as a
                // java.util.Collection subtype count as element accesses.
                if (inv.getExecutable().getSimpleName().equals("get") || inv.getExecutable().getSimpleName().equals("set")) {
                    if (!inv.getArguments().isEmpty() && inv.getTarget() != null && inv.getTarget().getType() != null &&
                            getTypes().isSubtypeOf(inv.getTarget(), "java.util.Collection")) {
                        res.add(inv);
                    }
                }
            }

            @Override
            public <T> void visitCtArrayRead(spoon.reflect.code.CtArrayRead<T> arrayRead) {
                super.visitCtArrayRead(arrayRead);
                res.add(arrayRead);
            }

            @Override
            public <T> void visitCtArrayWrite(spoon.reflect.code.CtArrayWrite<T> arrayWrite) {
                super.visitCtArrayWrite(arrayWrite);
                res.add(arrayWrite);
            }

            //Do not parse inner loops
            @Override
            public void visitCtFor(CtFor forLoop) {
            }

            @Override
            public void visitCtWhile(CtWhile whileLoop) {
            }

            @Override
            public void visitCtDo(CtDo doLoop) {
            }

            @Override
            public void visitCtForEach(spoon.reflect.code.CtForEach foreach) {
            }
        };
        scanner.scan(loop.getBody());
        return res;
    }

    private boolean isConstantIndex(CtTargetedExpression<?, ?> targetedExpr) {
        if (targetedExpr instanceof CtArrayAccess) {
            // A present long means the data-flow knows one exact index, as in arr[0] or arr[K] for
            // a constant K.
            CtExpression<Integer> indexExpr = ((CtArrayAccess<?, ?>) targetedExpr).getIndexExpression();
            return getValue(indexExpr).toLong().isPresent();
        }
        if (targetedExpr instanceof CtInvocation<?>) {
            CtInvocation<?> inv = (CtInvocation<?>) targetedExpr;
            // For get or set the first argument is the index; calls with no arguments were
            // excluded during collection.
            return getValue(inv.getArguments().get(0)).toLong().isPresent();
        }
        return false;
    }

    private boolean hasRemove(CtElement element, CtExpression<?> target) {
        // Searches the whole subtree, nested loops included, for a call on target whose name
        // contains "remove", so removeIf and removeAll also count.
        return !element.getElements(candidate -> {
            CtInvocation<?> inv = (CtInvocation<?>)candidate;
            return (inv.getTarget() != null && inv.getTarget().equals(target)
                    && inv.getExecutable().getSimpleName().contains("remove"));}).isEmpty();
    }

    private boolean hasSizeAccessInForExpressions(List<CtTargetedExpression<?, ?>> elements, CtExpression<?> target) {
        return elements.stream()
                       .filter(this::isSizeAccess)
                       .map(CtTargetedExpression::getTarget)
                       .anyMatch(target::equals);
    }

    private boolean isSizeAccess(CtTargetedExpression<?,?> e) {
        if(e instanceof CtInvocation) {
            // Only the method name is compared, so size() counts whatever the receiver type;
            // length matches field accesses named length, as on arrays.
            return ((CtInvocation<?>)e).getExecutable().getSimpleName().equals("size");
        }
        else if(e instanceof CtFieldAccess){
            return ((CtFieldAccess<?>)e).getVariable().getSimpleName().equals("length");
        }
        return false;
    }
}
