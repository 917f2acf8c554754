// Stand-in for the IntelliJ platform's com.intellij.openapi.progress.util.ProgressWindow: the
// indicator of a queued task, shown as a small window with a Cancel button when there is a display.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressWindow implements ProgressIndicator {
    private volatile boolean canceled;
    @Nullable
    private JDialog dialog;
    private final JLabel label = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar(0, 1000);

    public ProgressWindow(@NotNull String title, boolean canBeCancelled) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            dialog = new JDialog((java.awt.Frame) null, title);
            dialog.add(label, BorderLayout.NORTH);
            dialog.add(bar, BorderLayout.CENTER);
            if (canBeCancelled) {
                final JButton cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(e -> cancel());
                dialog.add(cancelButton, BorderLayout.EAST);
            }
            dialog.setSize(420, 90);
            dialog.setLocationRelativeTo(null);
            if (!canceled) {
                dialog.setVisible(true);
            }
        });
    }

    @Override
    public void setText(String text) {
        SwingUtilities.invokeLater(() -> label.setText(text));
    }

    @Override
    public void setFraction(double fraction) {
        SwingUtilities.invokeLater(() -> bar.setValue((int) (fraction * 1000)));
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        SwingUtilities.invokeLater(() -> bar.setIndeterminate(indeterminate));
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void checkCanceled() throws ProcessCanceledException {
        if (canceled) {
            throw new ProcessCanceledException();
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    public void stop() {
        SwingUtilities.invokeLater(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
        });
    }
}
