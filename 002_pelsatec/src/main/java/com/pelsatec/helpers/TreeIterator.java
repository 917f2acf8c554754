package com.pelsatec.helpers;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import spoon.reflect.code.CtCodeElement;

/**
 * Pre-order walk over a tree of code elements whose children come from a {@link TreeNode}
 * factory. The iterator starts at the root; {@link #next()} moves to the following node and
 * returns it, or null at the end.
 */
public class TreeIterator {

    private final Function<CtCodeElement, TreeNode> nodeFactory;
    private final Deque<CtCodeElement> pending = new ArrayDeque<>();
    private CtCodeElement currentNode;
    private List<CtCodeElement> currentChildren;

    public TreeIterator(CtCodeElement root, Function<CtCodeElement, TreeNode> nodeFactory) {
        this.nodeFactory = nodeFactory;
        moveTo(root);
    }

    public CtCodeElement getCurrentNode() {
        return currentNode;
    }

    public CtCodeElement next() {
        if (currentNode == null) {
            return null;
        }
        for (int i = currentChildren.size() - 1; i >= 0; i--) {
            if (currentChildren.get(i) != null) {
                pending.push(currentChildren.get(i));
            }
        }
        moveTo(pending.poll());
        return currentNode;
    }

    public boolean isTerminalNode() {
        return currentChildren.isEmpty();
    }

    private void moveTo(CtCodeElement node) {
        currentNode = node;
        List<CtCodeElement> children = node == null ? null : nodeFactory.apply(node).getChildrenHook();
        currentChildren = children == null ? Collections.emptyList() : children;
    }

    /**
     * Visits the root and every code element below it, children being the direct code-element
     * children; stops when the function returns false.
     */
    public static void forEach(CtCodeElement root, BiFunction<CtCodeElement, TreeIterator, Boolean> function) {
        forEach(root, element -> new TreeNode(element) {
            @Override
            public List<CtCodeElement> getChildrenHook() {
                return getElement().getDirectChildren().stream()
                        .filter(CtCodeElement.class::isInstance)
                        .map(CtCodeElement.class::cast)
                        .collect(Collectors.toList());
            }
        }, function);
    }

    public static void forEach(CtCodeElement root, Function<CtCodeElement, TreeNode> nodeFactory,
                               BiFunction<CtCodeElement, TreeIterator, Boolean> function) {
        TreeIterator iterator = new TreeIterator(root, nodeFactory);
        for (CtCodeElement node = iterator.getCurrentNode(); node != null; node = iterator.next()) {
            if (!function.apply(node, iterator)) {
                return;
            }
        }
    }
}
