// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.markup.EffectType.
package com.intellij.openapi.editor.markup;

public enum EffectType {
    BOXED
}
