/*
 * Supplies the IDE settings page, building one settings form for the project on first request and
 * releasing it when the IDE disposes the UI. Since isModified always returns false, apply has
 * nothing to save.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.pelsatec.intellij.ui.PelsaTecSettingsForm;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class PelsaTecConfiguration implements Configurable
{
    private final Project mProject;
    private PelsaTecSettingsForm mForm = null;

    public PelsaTecConfiguration(Project project)
    {
        mProject = project;
    }

    @Nls
    @Override
    public String getDisplayName()
    {
        return "PVS-Studio";
    }

    @Nullable
    @Override
    public JComponent createComponent()
    {
        // Reuses the existing form until disposeUIResources clears it.
        if (mForm == null) {
            mForm = new PelsaTecSettingsForm(mProject);
        }
        return mForm.getPanel();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }

    @Override
    public void disposeUIResources() {
        // Relies on createComponent having set mForm. The form's registration status timer is
        // stopped before the reference is dropped.
        mForm.stopRegistrationStatusTimer();
        mForm = null;
    }
}
