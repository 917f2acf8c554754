// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.ActionUpdateThread.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    BGT
}
