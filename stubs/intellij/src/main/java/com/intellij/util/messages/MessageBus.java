// Stand-in for the IntelliJ platform's com.intellij.util.messages.MessageBus: subscribers by topic.
// Nothing in this stand-in IDE publishes messages yet.
package com.intellij.util.messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MessageBus {
    private final Map<Topic<?>, List<Object>> subscribers = new HashMap<>();

    @NotNull
    public MessageBusConnection connect() {
        return new MessageBusConnection(this);
    }

    synchronized <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
        subscribers.computeIfAbsent(topic, t -> new ArrayList<>()).add(handler);
    }
}
