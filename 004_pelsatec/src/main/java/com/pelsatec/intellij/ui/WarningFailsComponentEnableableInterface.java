package com.pelsatec.intellij.ui;

/**
 * A settings component whose editable elements for the fails group can be switched on and off.
 */
public interface WarningFailsComponentEnableableInterface {
    void setEnableForFailsGroupEditableUiElements(boolean enabled);
}
