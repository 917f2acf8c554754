/*
 * Tracks, for one conditional expression, which of its then and else branches stay enabled and
 * which elements to resume from. detectCtCondition runs a bordered reverse scan to find the first
 * conditional reached and the role of the element it was reached through. getContainer and
 * disableBranch build on that scan. getElementsToContinue filters the recorded pairs against the
 * enabled flags at call time.
 */
package com.pelsatec.dataflow.taint.utils.traverse;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.path.CtRole;

public class BranchContainer {
    private final CtConditional<?> conditional;

    @Nullable
    public static BranchContainer getContainer(CtElement element, CtElement border) {
        Pair<CtConditional<?>, CtRole> ctConditionalDetected = detectCtCondition(element, border);
        return ctConditionalDetected.getRight() != null ?
                new BranchContainer(ctConditionalDetected.getLeft()) :
                null;
    }

    public static BranchContainer getContainer (CtConditional<?> conditional) {
        return new BranchContainer(conditional);
    }

    /**
     * Only the first conditional visited with a previous element counts, because later visits see
     * result already set. The role is that of the previous element in its parent, for example
     * CONDITION when reached through the condition part.
     */
    public static Pair<CtConditional<?>, CtRole> detectCtCondition(CtElement element, CtElement border) {
        MutableObject<Pair<CtConditional<?>, CtRole>> result = new MutableObject<>(null);
        ReverseBorderedScanner borderedScanner = new ReverseBorderedScanner(border) {
            @Override
            public <T> void visitCtConditional(final CtConditional<T> ctConditional) {
                if (getPreviousElement() != null && result.getValue() == null) {
                    result.setValue(Pair.of(ctConditional, getPreviousElement().getRoleInParent()));
                }
            }
        };
        borderedScanner.scan(element);
        // A pair of two nulls stands for no match, so callers test getRight() rather than the pair
        // itself.
        return result.getValue() != null ? result.getValue() : Pair.of(null, null);
    }

    // Each logical NOT between the element and the border flips which branch gets disabled
    private static CtRole getDisabledBranch(CtElement el, CtElement border) {
        // A start of true means THEN is disabled; el itself is counted but the border is not. For
        // example, one NOT on the path yields ELSE, and two yield THEN again.
        boolean flag = true;
        while (el != null && el != border) {
            if (el instanceof CtUnaryOperator && ((CtUnaryOperator) el).getKind().equals(UnaryOperatorKind.NOT)) {
                flag = !flag;
            }
            el = el.getParent();
        }
        return flag ? CtRole.THEN : CtRole.ELSE;
    }

    private boolean thenEnable = true;
    private boolean elseEnable = true;

    /**
     * Each pair holds a resume element and the branch role it was recorded under; entries with
     * other roles are never filtered out.
     */
    private List<Pair<CtElement, CtRole>> elementsToContinue = new LinkedList<>();

    private boolean logicalConditionVisited = false;

    private BranchContainer(CtConditional<?> conditional) {
        this.conditional = conditional;
    }

    private void disableBranch(CtRole result) {
        if (result != null) {
            if (result == CtRole.THEN) {
                thenEnable = false;
            } else if (result == CtRole.ELSE) {
                elseEnable = false;
            }
        }
    }

    public void disableBranch(CtElement element, CtElement border) {
        Pair<CtConditional<?>, CtRole> ctConditionalDetected = detectCtCondition(element, border);

        if (ctConditionalDetected.getRight() == null) {
            return;
        }

        // Only an element inside the condition part can disable a branch; reaching through THEN or
        // ELSE leaves both flags unchanged.
        if (ctConditionalDetected.getRight().equals(CtRole.CONDITION)) {
            disableBranch(getDisabledBranch(element, border));
            setConditionVisited();
        }
    }

    public void addElementToContinue(CtElement element, CtRole role) {
        elementsToContinue.add(Pair.of(element, role));
    }

    public CtConditional<?> getConditional() {
        return conditional;
    }

    public boolean isThenEnable() {
        return thenEnable;
    }

    public boolean isElseEnable() {
        return elseEnable;
    }

    public boolean isLogicalConditionVisited() {
        return logicalConditionVisited;
    }

    public void setConditionVisited() {
        logicalConditionVisited = true;
    }

    public List<CtElement> getElementsToContinue() {
        // removeIf changes the stored list, so dropped entries stay gone on later calls. Because
        // && binds tighter than ||, an entry goes when its role is THEN with then disabled, or
        // ELSE with else disabled.
        elementsToContinue.removeIf(x -> x.getRight() == CtRole.THEN && !thenEnable || x.getRight() == CtRole.ELSE && !elseEnable);
        return elementsToContinue.stream().map(Pair::getLeft).collect(Collectors.toList());
    }
}
