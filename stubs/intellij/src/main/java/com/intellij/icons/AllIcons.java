// Stand-in for the IntelliJ platform's com.intellij.icons.AllIcons: the two icons the plug-in uses,
// taken from the Swing look and feel.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class AllIcons {
    private AllIcons() {
    }

    public static final class Actions {
        public static final Icon Checked = UIManager.getIcon("CheckBoxMenuItem.checkIcon");
    }

    public static final class General {
        public static final Icon Information = UIManager.getIcon("OptionPane.informationIcon");
    }
}
