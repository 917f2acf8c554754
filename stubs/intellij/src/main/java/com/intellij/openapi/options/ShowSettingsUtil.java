// Stand-in for the IntelliJ platform's com.intellij.openapi.options.ShowSettingsUtil: a modal settings
// dialog around the project configurable that the plug-ins' plugin.xml files name, with the buttons
// OK, Apply and Cancel.
package com.intellij.openapi.options;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public final class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    @NotNull
    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Shows only the one page whose displayName equals nameToSelect, and nothing when none
     * matches, whereas IntelliJ opens the whole settings dialog with that page selected.
     */
    public void showSettingsDialog(@NotNull Project project, @NotNull String nameToSelect) {
        for (Element configurable : PluginManagerCore.getExtensionElements("extensions", "projectConfigurable")) {
            if (nameToSelect.equals(configurable.getAttribute("displayName"))) {
                try {
                    // Only a page given by an instance class with a Project constructor can be
                    // built here; IntelliJ also accepts provider classes and no-argument
                    // constructors.
                    show((Configurable) Class.forName(configurable.getAttribute("instance"))
                            .getConstructor(Project.class).newInstance(project));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private static void show(@NotNull Configurable configurable) {
        final JComponent component = configurable.createComponent();
        configurable.reset();
        final JDialog dialog = new JDialog((java.awt.Frame) null, "Settings - " + configurable.getDisplayName(), true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        final JButton ok = new JButton("OK");
        final JButton cancel = new JButton("Cancel");
        final JButton apply = new JButton("Apply");
        ok.addActionListener(e -> {
            if (!configurable.isModified() || apply(configurable)) {
                dialog.dispose();
            }
        });
        apply.addActionListener(e -> apply(configurable));
        cancel.addActionListener(e -> {
            configurable.cancel();
            dialog.dispose();
        });
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        if (component != null) {
            dialog.add(component, BorderLayout.CENTER);
        }
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setSize(800, 600);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        configurable.disposeUIResources();
    }

    private static boolean apply(@NotNull Configurable configurable) {
        try {
            configurable.apply();
            return true;
        } catch (ConfigurationException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
