// Stand-in for the IntelliJ platform's com.intellij.openapi.util.TextRange: a [start, end) range of
// document offsets.
package com.intellij.openapi.util;

public final class TextRange {
    private final int startOffset;
    private final int endOffset;

    public TextRange(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
