// Stand-in for the IntelliJ platform's com.intellij.openapi.editor.markup.TextAttributes.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public class TextAttributes {
    @Nullable
    private final Color backgroundColor;
    @Nullable
    private final Color effectColor;
    @Nullable
    private final EffectType effectType;

    /**
     * The foreground colour and font type are dropped in this stub, unlike IntelliJ, whose
     * TextAttributes keeps them and returns them from getters.
     */
    public TextAttributes(@Nullable Color foregroundColor, @Nullable Color backgroundColor, @Nullable Color effectColor,
                          @Nullable EffectType effectType, int fontType) {
        this.backgroundColor = backgroundColor;
        this.effectColor = effectColor;
        this.effectType = effectType;
    }

    @Nullable
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Nullable
    public Color getEffectColor() {
        return effectColor;
    }

    @Nullable
    public EffectType getEffectType() {
        return effectType;
    }
}
