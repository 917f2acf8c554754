// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.markup.RangeHighlighter: a marked
// range of an editor.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {
}
