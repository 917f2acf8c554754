/*
 * Chooses how conditionals are handled for a def-use chain element. The current element gets a
 * NormalBranchProcessor when it is the initial element or the chain's first element. Any other
 * element gets a processor that never refuses at a conditional.
 */
package com.pelsatec.dataflow.taint.utils.traverse;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.defuse.element.ChainElement;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import spoon.reflect.code.CtConditional;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.path.CtRole;

public class BranchProcessorFactory {

    private BranchProcessorFactory() {
    }

    /**
     * Records a sanitized element's parent only when the element lies in a conditional's condition
     * part. The list is returned as is, not copied, so later calls keep adding to the same list.
     */
    private static BranchProcessor getEmpty() {
        return new BranchProcessor() {

            final List<CtElement> elementsToContinue = new LinkedList<>();

            @Override
            public void processSanitizedElement(CtElement initial, CtElement border) {
                Pair<CtConditional<?>, CtRole> pair = BranchContainer.detectCtCondition(initial, border);

                if (CtRole.CONDITION.equals(pair.getRight())) {
                    elementsToContinue.add(initial.getParent());
                }
            }

            @Override
            public boolean onVisitCtConditional(CtElement previousElement, CtConditional<?> conditional) {
                return true;
            }

            @Override
            public List<CtElement> getElementsToContinue() {
                return elementsToContinue;
            }
        };
    }

    public static BranchProcessor getProcessor(ChainElement current, ChainElement initial, DefUseChain chain) {
        // Both checks use reference equality, not equals.
        if (current == initial || chain.getFirstChainElement() == current) {
            return new NormalBranchProcessor();
        }
        return getEmpty();
    }
}
