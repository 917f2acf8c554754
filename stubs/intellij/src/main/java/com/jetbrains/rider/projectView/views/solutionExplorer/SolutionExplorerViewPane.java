// Stand-in for Rider's SolutionExplorerViewPane (the Solution Explorer tree).
package com.jetbrains.rider.projectView.views.solutionExplorer;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;

public abstract class SolutionExplorerViewPane extends AbstractProjectViewPane {
}
