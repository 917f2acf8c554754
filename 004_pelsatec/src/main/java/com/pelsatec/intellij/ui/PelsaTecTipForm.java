package com.pelsatec.intellij.ui;

import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.PelsaTecPlugin;
import com.pelsatec.intellij.WarningsModel;
import com.pelsatec.intellij.utils.DesktopApi;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Modal "Did you know" tip: an image, an HTML text with links, a "Don't show this again" box and
 * an OK button, plus a Cancel button unless the tip is for information only. The subclass shows the
 * dialog and reads the box and the status code afterwards.
 */
public abstract class PelsaTecTipForm {
    public enum StatusCode {
        OK, CANCEL
    }

    @NotNull
    protected final JDialog dialog;
    @NotNull
    protected final JCheckBox dontCheckBox;
    @NotNull
    protected final JButton buttonOK;
    @NotNull
    protected StatusCode statusCode = StatusCode.CANCEL;

    protected PelsaTecTipForm(@NotNull String imageResource, @NotNull String htmlText, @NotNull Project project,
                              boolean informationOnly) {
        this.dialog = new JDialog((Frame) null, PelsaTecPlugin.EXTENSION_ID + ": Did You Know?");
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        dialog.add(mainPanel);

        //add image with tips
        JPanel imagePanel = new JPanel(new BorderLayout() );
        imagePanel.setBorder( BorderFactory.createEmptyBorder(-1, -1, -1, -1) );
        JLabel imageLabel = new JLabel( new ImageIcon(getClass().getResource(imageResource)) );
        imageLabel.setBorder( BorderFactory.createEmptyBorder(10, 15, 0, 15) );
        imagePanel.add(new JScrollPane(imageLabel));
        mainPanel.add(imagePanel);

        //add description
        JPanel describePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));

        JEditorPane jep = new JEditorPane();
        // Makes the HTML pane use the component font set below instead of its stylesheet default,
        // so the text matches the label font.
        jep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        jep.setFont( imageLabel.getFont() );
        jep.setContentType("text/html");
        jep.setText(htmlText);
        jep.setEditable( false );
        jep.setOpaque(false);

        // Only a click opens the browser; hover enter/exit events are ignored.
        jep.addHyperlinkListener(e -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                DesktopApi.tryDesktopBrowse(e.getURL().toString(), project);
            }
        });

        describePanel.add(jep);
        mainPanel.add(describePanel);

        //add don't show again box
        JPanel boxSubPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 10));
        this.dontCheckBox = new JCheckBox("Don't show this again");
        boxSubPanel.add(dontCheckBox);

        //add ok button
        JPanel buttonSudPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 10));
        this.buttonOK = new JButton("OK, thanks");

        // Hiding and disposing releases the modal block of the subclass's setVisible call.
        buttonOK.addActionListener(e -> {
            statusCode = StatusCode.OK;
            dialog.setVisible(false);
            dialog.dispose();
        });
        buttonSudPanel.add(buttonOK);

        if (!informationOnly) {
            final JButton buttonCancel = new JButton("Cancel");
            buttonCancel.addActionListener(e -> {
                statusCode = StatusCode.CANCEL;
                dialog.setVisible(false);
                dialog.dispose();
            });
            buttonSudPanel.add(buttonCancel);
        }

        //pack to one panel. Box will below left and button should below right.
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(boxSubPanel);
        bottomPanel.add(buttonSudPanel);
        mainPanel.add(bottomPanel);

        dialog.setResizable(false);
        dialog.getRootPane().setOpaque(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setIconImage( new ImageIcon( WarningsModel.Column.class.getResource("/icons/icoLogo.png") ).getImage() );
        // pack must run before the centering below, because getWidth and getHeight are 0 until
        // then.
        dialog.pack();
        dialog.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width /2) - (dialog.getWidth() /2), (Toolkit.getDefaultToolkit().getScreenSize().height /2) - (dialog.getHeight() /2));
        // Modality has to be set before setVisible, so that showing the dialog blocks the caller.
        dialog.setModal(true);
    }
}
