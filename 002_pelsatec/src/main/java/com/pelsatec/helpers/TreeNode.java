package com.pelsatec.helpers;

import java.util.List;

import spoon.reflect.code.CtCodeElement;

/**
 * A node of the tree that {@link TreeIterator} walks: an element and the children the subclass
 * chooses for it (null or empty for a leaf).
 */
public abstract class TreeNode {

    private final CtCodeElement element;

    public TreeNode(CtCodeElement element) {
        this.element = element;
    }

    public CtCodeElement getElement() {
        return element;
    }

    public abstract List<CtCodeElement> getChildrenHook();
}
