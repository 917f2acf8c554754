/*
 * Handles branches through a lazily created BranchContainer. Whichever comes first, a sanitized
 * element or a visited conditional, creates the container, and later calls reuse it.
 */
package com.pelsatec.dataflow.taint.utils.traverse;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtConditional;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.path.CtRole;

public class NormalBranchProcessor implements BranchProcessor {

    @Nullable
    private BranchContainer container;

    @Override
    public void processSanitizedElement(CtElement initial, CtElement border) {
        // getContainer returns null when no conditional lies before the border, so the second
        // check is still needed.
        if (container == null) {
            container = BranchContainer.getContainer(initial, border);
        }
        if (container != null) {
            container.disableBranch(initial, border);
        }
    }

    @Override
    public boolean onVisitCtConditional(CtElement previousElement, CtConditional<?> conditional) {
        // On the first conditional, arriving through THEN or ELSE records the conditional's parent
        // with that role and returns false. Arriving any other way returns true.
        if (container == null) {
            container = BranchContainer.getContainer(conditional);
            CtRole role = previousElement.getRoleInParent();

            if (CtRole.THEN.equals(role) || CtRole.ELSE.equals(role)) {
                container.addElementToContinue(conditional.getParent(), role);
                return false;
            }
            return true;
        }

        CtRole parentRole = previousElement.getRoleInParent();
        if (CtRole.CONDITION.equals(parentRole)) {
            container.setConditionVisited();
            return false;
        }
        // Until the condition part has been seen, every other arrival is recorded with its role
        // and refused.
        if (!container.isLogicalConditionVisited()) {
            container.addElementToContinue(conditional.getParent(), parentRole);
            return false;
        }
        // After the condition part, only a disabled branch refuses. For example, parentRole THEN
        // with thenEnable false gives false, and any other role gives true.
        return (!CtRole.THEN.equals(parentRole) || container.isThenEnable()) &&
                (!CtRole.ELSE.equals(parentRole) || container.isElseEnable());
    }

    @Override
    public List<CtElement> getElementsToContinue() {
        return container != null ? container.getElementsToContinue() : Collections.emptyList();
    }
}
