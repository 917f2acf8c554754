// Stand-in for the IntelliJ platform's com.intellij.util.messages.Topic: a named kind of message with
// its listener interface.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public final class Topic<L> {
    @NotNull
    private final String displayName;
    public Topic(@NotNull String displayName, @NotNull Class<L> listenerClass) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
