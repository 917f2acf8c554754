// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.ActionPlaces: place names
// handed to actions in their events.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
    public static final String MAIN_MENU = "MainMenu";

    private ActionPlaces() {
    }
}
