// Stand-in for the IntelliJ platform's com.intellij.util.messages.MessageBus: subscribers by topic;
// syncPublisher hands a message to every subscriber of its topic.
package com.intellij.util.messages;

import java.lang.reflect.Proxy;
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

    @NotNull
    public <L> L syncPublisher(@NotNull Topic<L> topic) {
        return topic.getListenerClass().cast(Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(),
                new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
                    final List<Object> handlers;
                    synchronized (this) {
                        handlers = new ArrayList<>(subscribers.getOrDefault(topic, List.of()));
                    }
                    for (Object handler : handlers) {
                        method.invoke(handler, args);
                    }
                    return null;
                }));
    }
}
