// Stand-in for the IntelliJ platform's com.intellij.ui.components.JBCheckBox.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {
}
