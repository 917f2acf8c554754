/*
 * Builds and shows a modal input dialog inside the constructor, so the constructor returns only
 * after the dialog has been closed; the caller then reads getResult. The text box is given this
 * dialog so that it can call close once it sets a result. OK validates first and asks the text box
 * for a result only when no incorrect characters remain, while Cancel disposes the dialog without
 * setting one. The minimum height grows by the height that comes with the extra panel.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.ui.util.InputValidator;
import com.pelsatec.intellij.ui.util.ValidationResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Map;
import java.util.Optional;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal dialog asking for a path or mask in an EditOrSelectPathTextBox, under an optional extra
 * panel of the given height. It is shown by the constructor; OK and Enter take the text while it is
 * valid, Escape gives back the default value, and Cancel gives no result.
 */
public class PvsInputDialog {
    @NotNull
    private final JDialog dialog;
    @NotNull
    private final EditOrSelectPathTextBox textBox;

    public PvsInputDialog(@NotNull Project project, @NotNull InputValidator<String, ValidationResult> inputValidator,
                          @NotNull String title, @NotNull String defaultValue, boolean chooseFile, boolean chooseFolder) {
        // Same dialog with no extra panel, so the minimum height stays at the base value.
        this(project, inputValidator, title, defaultValue, chooseFile, chooseFolder, null);
    }

    public PvsInputDialog(@NotNull Project project, @NotNull InputValidator<String, ValidationResult> inputValidator,
                          @NotNull String title, @NotNull String defaultValue, boolean chooseFile, boolean chooseFolder,
                          @Nullable Map.Entry<JPanel, Integer> extraPanelAndHeight) {
        // With no owner frame the dialog has no parent window, and being modal makes setVisible
        // block until it is disposed.
        dialog = new JDialog((Frame) null, PelsaTecPlugin.EXTENSION_ID + ": " + title, true);
        textBox = new EditOrSelectPathTextBox(this, project, inputValidator, defaultValue, chooseFile, chooseFolder);
        final JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        // Base minimum height of 130; an extra panel of height 70 raises it to 200, while the
        // minimum width stays at 520.
        int height = 130;
        if (extraPanelAndHeight != null) {
            // Added before the text box, so in the vertical box the extra panel sits above the
            // input.
            content.add(extraPanelAndHeight.getKey());
            height += extraPanelAndHeight.getValue();
        }
        content.add(textBox);
        final JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            // Revalidates right before checking, so the incorrect-characters flag matches the
            // current text.
            textBox.validateText();
            if (!textBox.isHaveIncorrectCharacters()) {
                textBox.setResultAndTryCloseInputPanel();
            }
        });
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.add(content, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setMinimumSize(new Dimension(520, height));
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Enter in the dialog fires this same OK listener, with the same validation.
        dialog.getRootPane().setDefaultButton(ok);
        // Validates the initial default value so its state shows on opening; it must come before
        // setVisible, which blocks.
        textBox.validateText();
        dialog.setVisible(true);
    }

    @NotNull
    public Optional<String> getResult() {
        // Empty when the dialog was closed without the text box setting a result, for example
        // through Cancel.
        return textBox.getResult();
    }

    public void close() {
        dialog.dispose();
    }
}
