// Stand-in for Rider's com.jetbrains.rider.projectView.SolutionConfigurationManager: a solution without
// an active configuration and platform (the plug-in asks for them by reflection and passes none on).
package com.jetbrains.rider.projectView;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class SolutionConfigurationManager {
    public SolutionConfigurationManager(@NotNull Project project) {
    }
}
