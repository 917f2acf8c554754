// Stand-in for the IntelliJ platform's com.intellij.util.ui.UIUtil: the tree's expand/collapse icons of
// the Swing look and feel.
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class UIUtil {
    private UIUtil() {
    }

    public static Icon getTreeNodeIcon(boolean expanded, boolean selected, boolean focused) {
        return UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
    }
}
