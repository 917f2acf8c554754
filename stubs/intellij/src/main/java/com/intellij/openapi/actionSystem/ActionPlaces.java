// Stand-in for the IntelliJ platform's com.intellij.openapi.actionSystem.ActionPlaces: place names
// handed to actions in their events.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
    public static final String MAIN_MENU = "MainMenu";
    public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
    public static final String EDITOR_POPUP = "EditorPopup";

    private ActionPlaces() {
    }
}
