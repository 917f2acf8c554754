/*
 * Callbacks for handling conditionals during a reverse walk: one for a sanitized element and its
 * border, one per conditional reached, and one for the collected elements.
 */
package com.pelsatec.dataflow.taint.utils.traverse;

import java.util.List;

import spoon.reflect.code.CtConditional;
import spoon.reflect.declaration.CtElement;

public interface BranchProcessor {
    void processSanitizedElement(CtElement initial, CtElement ctElement);

    boolean onVisitCtConditional(CtElement previousElement, CtConditional<?> conditional);

    List<CtElement> getElementsToContinue();
}
