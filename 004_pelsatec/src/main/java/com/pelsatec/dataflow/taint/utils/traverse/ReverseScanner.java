package com.pelsatec.dataflow.taint.utils.traverse;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtPackage;
import spoon.reflect.visitor.CtInheritanceScanner;

/**
 * Climbs from an element up through its parents, visiting each. An override of a visit method
 * stops the climb there unless it calls super.
 */
public class ReverseScanner extends CtInheritanceScanner {

    private CtElement previousElement;

    @Override
    public void scan(CtElement element) {
        if (element != null) {
            element.accept(this);
        }
    }

    /**
     * The child the climb came from; null at the start.
     */
    public CtElement getPreviousElement() {
        return previousElement;
    }

    @Override
    public void scanCtElement(CtElement element) {
        if (element instanceof CtPackage || !element.isParentInitialized()) {
            return;
        }
        previousElement = element;
        scan(element.getParent());
    }
}
