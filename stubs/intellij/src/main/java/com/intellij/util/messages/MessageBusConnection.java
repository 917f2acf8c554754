// Stand-in for the IntelliJ platform's com.intellij.util.messages.MessageBusConnection.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike IntelliJ's, this connection cannot disconnect.
 */
public final class MessageBusConnection {
    @NotNull
    private final MessageBus bus;

    MessageBusConnection(@NotNull MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
        bus.subscribe(topic, handler);
    }
}
