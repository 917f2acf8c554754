// Stand-in for the IntelliJ platform's com.intellij.notification.NotificationType.
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
