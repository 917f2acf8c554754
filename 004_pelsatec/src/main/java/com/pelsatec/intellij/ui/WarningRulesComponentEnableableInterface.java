/*
 * Lets a rules component switch its editable UI elements on or off together.
 */
package com.pelsatec.intellij.ui;

interface WarningRulesComponentEnableableInterface {
    void setEnableForRulesEditableUiElements(boolean enableValue);
}
