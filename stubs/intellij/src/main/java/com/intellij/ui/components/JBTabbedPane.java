// Stand-in for the IntelliJ platform's com.intellij.ui.components.JBTabbedPane.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
}
