/*
 * A reverse scanner that stops at one border element and passes every other element to
 * ReverseScanner.
 */
package com.pelsatec.dataflow.taint.utils.traverse;

import spoon.reflect.declaration.CtElement;

public class ReverseBorderedScanner extends ReverseScanner {

    private final CtElement border;
    private boolean accessedToBorder;

    public ReverseBorderedScanner(CtElement border) {
        this.border = border;
    }

    @Override
    public void scan(CtElement element) {
        // This is a reference comparison. The border itself is not scanned, and the flag records
        // that it was reached.
        if (element != border) {
            super.scan(element);
        } else {
            accessedToBorder = true;
        }
    }

    public boolean isAccessedToBorder() {
        return accessedToBorder;
    }
}
