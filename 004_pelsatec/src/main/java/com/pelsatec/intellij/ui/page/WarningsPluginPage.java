/*
 * Builds the warnings settings tab by wrapping a warning settings component, made from the shared
 * plugin instance, in a scroll pane that fills the BorderLayout panel. Saving needs no extra step
 * on this page. reset hands the component the default warning configuration derived from the given
 * settings, so draw must have run before it.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.ui.PelsaTecWarningSettingsComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

public class WarningsPluginPage extends AbstractPluginPage<ApplicationSettings> {
    private PelsaTecWarningSettingsComponent pelsaTecWarningSettingsComponent;

    public WarningsPluginPage(@NotNull final Project project) {
        super(project, new SettingsPanel(new BorderLayout()));
    }

    @Override
    public void draw() {
        // Created only in draw, so it stays null until the page is drawn.
        pelsaTecWarningSettingsComponent = new PelsaTecWarningSettingsComponent(getPelsaTec());
        final JScrollPane warningScroller =  new JBScrollPane(pelsaTecWarningSettingsComponent);
        // The vertical bar is always shown, even when the content fits, and no horizontal bar is
        // ever shown.
        warningScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        warningScroller.setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // A zero preferred size stops the pane from asking for the full content height.
        // BorderLayout then gives it the space available, and the scroll bar covers the rest.
        warningScroller.setPreferredSize(new Dimension(0, 0));
        getRootPanel().getSettingsPanel().add(warningScroller);
    }

    @NotNull
    @Override
    public String getTabName() {
        return "Warnings";
    }

    @Override
    public void preparePluginSettingsForSave() {

    }

    @Override
    public void reset(@NotNull ApplicationSettings defaultSettings) {
        // Replaces the component's current choices with the defaults taken from defaultSettings.
        pelsaTecWarningSettingsComponent.reset(getPelsaTec().getDefaultWarningConfiguration(defaultSettings));
    }
}
