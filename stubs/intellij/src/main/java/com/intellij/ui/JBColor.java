// Stand-in for the IntelliJ platform's com.intellij.ui.JBColor: a colour with a dark-theme variant;
// this stand-in has the light theme only.
package com.intellij.ui;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED, Color.RED);
    public static final JBColor GREEN = new JBColor(Color.GREEN, Color.GREEN);
    public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);

    public JBColor(int regular, int dark) {
        super(regular);
    }

    public JBColor(@NotNull Color regular, @NotNull Color dark) {
        super(regular.getRGB(), true);
    }
}
