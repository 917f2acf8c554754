package com.pelsatec.intellij.ui;

import com.pelsatec.intellij.WarningsModel;

import java.awt.BorderLayout;
import java.awt.Desktop;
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

public class PelsaTecTipAllSuppressForm {

    private final JDialog dialog;
    private final JCheckBox box;
    private final PelsaTecWarningsForm mForm;
    public static final int THRESHOLD_WARNINGS = 1000;

    /**
     * Modal "Did you know" tip that advertises suppressing all warnings. The dialog is built once
     * here and shown by isDontShowTip.
     */
    public PelsaTecTipAllSuppressForm(@NotNull PelsaTecWarningsForm pelsaTecWarningsForm) {
        this.mForm = pelsaTecWarningsForm;
        this.dialog = new JDialog((Frame) null, "PVS-Studio: Did You Know?");
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        dialog.add(mainPanel);

        //add image with tips
        JPanel imagePanel = new JPanel(new BorderLayout() );
        imagePanel.setBorder( BorderFactory.createEmptyBorder(-1, -1, -1, -1) );
        JLabel imageLabel = new JLabel( new ImageIcon(getClass().getResource("/icons/tipSuppressAll.png")) );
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
        jep.setText("It looks like you have a lots of warnings. You can ignore them all and get warnings only for new<br> and modified code. Click <a href='https://analyzer-docs.example/en/m/0032'>here</a> for details." );
        jep.setEditable( false );
        jep.setOpaque(false);

        // Only a click opens the browser; hover enter/exit events are ignored. Browser failures
        // are swallowed so the tip stays usable.
        jep.addHyperlinkListener(e -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.browse(e.getURL().toURI());
                } catch (Exception ignored) {}
            }
        });

        describePanel.add(jep);
        mainPanel.add(describePanel);

        //add don't show again box
        JPanel boxSubPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 10));
        this.box = new JCheckBox("Don't show this again");
        boxSubPanel.add(box);

        //add ok button
        JPanel buttonSudPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 10));
        final JButton buttonOK = new JButton("OK, thanks");

        // Hiding and disposing releases the modal block in isDontShowTip.
        buttonOK.addActionListener(e -> {
            dialog.setVisible(false);
            dialog.dispose();
        });

        buttonSudPanel.add(buttonOK);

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
        // Centers on the default screen size: a 1920x1080 screen and a 600x400 dialog give (660,
        // 340).
        dialog.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width /2) - (dialog.getWidth() /2), (Toolkit.getDefaultToolkit().getScreenSize().height /2) - (dialog.getHeight() /2));
        // Modality has to be set before setVisible, so that showing the dialog blocks the caller.
        dialog.setModal(true);
    }

    /**
     * Shows the tip and blocks until it is closed, then blinks the suppress-all button. Returns
     * whether "Don't show this again" was ticked. Returns false without showing anything if the
     * dialog is already active.
     */
    public boolean isDontShowTip() {
        if(!dialog.isActive()) {
            dialog.setVisible(true);
            mForm.blinkingButtonSuppressAll();
            return this.box.isSelected();
        }
        return false;
    }
}
