/*
 * Every public method goes through show with a JOptionPane message type. Only showMessageWithLink
 * passes a project, which the browser helper receives when a link is clicked. The dialogs have no
 * parent window, and their title is the plugin's extension id.
 */
package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.utils.DesktopApi;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message boxes of the plugin. The text is HTML (line breaks become breaks), and a click on
 * a link opens it in the browser.
 */
public final class MessageWindow {
    private MessageWindow() {
    }

    private static void show(@NotNull String text, int messageType, @Nullable Project project) {
        // Text that already starts with <html> is used unchanged, and its newlines are not
        // converted. Otherwise "a\nb" becomes "<html>a<br/>b</html>".
        final JEditorPane pane = new JEditorPane("text/html",
                text.startsWith("<html>") ? text : "<html>" + text.replace("\n", "<br/>") + "</html>");
        // Makes the HTML pane use the label font set on the next line instead of its stylesheet
        // default.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.addHyperlinkListener(e -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                // getDescription is the href as written, so it is available even for a link that
                // is no valid URL and would give a null getURL.
                DesktopApi.tryDesktopBrowse(e.getDescription(), project);
            }
        });
        JOptionPane.showMessageDialog(null, pane, PelsaTecPlugin.EXTENSION_ID, messageType);
    }

    public static void showIDEErrorDialog(@NotNull String text) {
        show(text, JOptionPane.ERROR_MESSAGE, null);
    }

    public static void showIDEInformationDialog(@NotNull String text) {
        show(text, JOptionPane.INFORMATION_MESSAGE, null);
    }

    public static void showIDEWarningDialog(@NotNull String text) {
        show(text, JOptionPane.WARNING_MESSAGE, null);
    }

    public static void showMessageWithLink(@NotNull String htmlWithLink, @Nullable Project project) {
        show(htmlWithLink, JOptionPane.INFORMATION_MESSAGE, project);
    }

    public static void showMessageIncompatibleVersion(int foundVersion, int expectedVersion) {
        // Both numbers fill the two %d slots in order: the report's version first, then the
        // version this plugin reads.
        showIDEWarningDialog(String.format("The report has format version %d, while this plugin reads version %d."
                + " Some of its data may be missing. Please use the same versions of the analyzer and the plugin.",
                foundVersion, expectedVersion));
    }

    public static void showMessageIncorrectPelsaTecLogFormat(@Nullable String message) {
        // A null message gives the first sentence alone. Otherwise the message follows on a new
        // line; the <br/> survives because show wraps the text without escaping it.
        showIDEErrorDialog("The report has an incorrect format." + (message == null ? "" : "<br/>" + message));
    }
}
