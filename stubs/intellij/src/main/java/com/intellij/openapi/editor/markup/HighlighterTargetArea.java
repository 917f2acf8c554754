// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.markup.HighlighterTargetArea.
package com.intellij.openapi.editor.markup;

public enum HighlighterTargetArea {
    EXACT_RANGE
}
