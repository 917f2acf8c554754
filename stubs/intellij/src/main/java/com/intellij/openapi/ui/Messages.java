// Stand-in for the IntelliJ platform's com.intellij.openapi.ui.Messages: modal message boxes made with
// JOptionPane; closing a box answers with its last button (No or Cancel).
package com.intellij.openapi.ui;

import com.intellij.util.PairFunction;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    private Messages() {
    }

    @NotNull
    public static String getOkButton() {
        return "OK";
    }

    /**
     * These four getters return Swing's look-and-feel icons; the platform's return its own dialog
     * icons.
     */
    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }

    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    private static int show(@Nullable Component parent, @NotNull Object message, @NotNull String title,
                            @NotNull String[] options, int defaultIndex, @Nullable Icon icon) {
        final int answer = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, icon, options, defaultIndex >= 0 ? options[defaultIndex] : null);
        return answer == JOptionPane.CLOSED_OPTION ? options.length - 1 : answer;
    }

    public static int showYesNoDialog(@NotNull String message, @NotNull String title, @Nullable Icon icon) {
        return showYesNoDialog(null, message, title, icon);
    }

    public static int showYesNoDialog(@Nullable Component parent, @NotNull String message, @NotNull String title, @Nullable Icon icon) {
        return show(parent, message, title, new String[]{"Yes", "No"}, 0, icon);
    }

    public static int showYesNoDialog(@NotNull String message, @NotNull String title, @NotNull String yesText,
                                      @NotNull String noText, @Nullable Icon icon) {
        return show(null, message, title, new String[]{yesText, noText}, 0, icon);
    }

    public static int showYesNoCancelDialog(@NotNull String message, @NotNull String title, @Nullable Icon icon) {
        return showYesNoCancelDialog(message, title, "Yes", "No", "Cancel", icon);
    }

    public static int showYesNoCancelDialog(@NotNull String message, @NotNull String title, @NotNull String yes,
                                            @NotNull String no, @NotNull String cancel, @Nullable Icon icon) {
        return show(null, message, title, new String[]{yes, no, cancel}, 0, icon);
    }

    public static void showWarningDialog(@NotNull String message, @NotNull String title) {
        show(null, message, title, new String[]{getOkButton()}, 0, getWarningIcon());
    }

    /**
     * focusedOptionIndex is ignored here, so focus goes to the default option; the platform
     * focuses the button at that index.
     */
    public static int showCheckboxMessageDialog(@NotNull String message, @NotNull String title, @NotNull String[] options,
                                                @NotNull String checkboxText, boolean checked, int defaultOptionIndex,
                                                int focusedOptionIndex, @Nullable Icon icon,
                                                @NotNull PairFunction<? super Integer, ? super JCheckBox, Integer> exitFunc) {
        final JCheckBox checkBox = new JCheckBox(checkboxText, checked);
        final int answer = show(null, new Object[]{message, checkBox}, title, options, defaultOptionIndex, icon);
        return exitFunc.fun(answer, checkBox);
    }
}
