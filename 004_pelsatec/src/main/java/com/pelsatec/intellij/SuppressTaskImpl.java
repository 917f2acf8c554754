/*
 * Joins the generic suppression run logic of the base class with the JavaScript analyzer settings
 * the interface supplies.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.project.Project;
import com.pelsatec.warnings.Warning;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SuppressTaskImpl extends SuppressTaskImplWithToml implements PvsJsAnalyzerTask
{
    protected SuppressTaskImpl(@NotNull Project project, @NotNull List<Warning> warningsForSuppress, boolean isSuppressAll)
    {
        super(project, warningsForSuppress, isSuppressAll);
    }
}
