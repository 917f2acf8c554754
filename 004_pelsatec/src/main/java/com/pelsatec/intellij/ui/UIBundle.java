package com.pelsatec.intellij.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The plugin's texts from messages/UIBundle.properties; callers format the arguments in
 * themselves. A key the bundle lacks reads as "!key!".
 */
public final class UIBundle {
    @NotNull
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.UIBundle");

    private UIBundle() {
    }

    @NotNull
    public static String message(@NotNull String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
    }
}
