// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.ActionToolbar: a toolbar
// that asks its actions' updaters again.
package com.intellij.openapi.actionSystem;

public interface ActionToolbar {
    void updateActionsImmediately();
}
