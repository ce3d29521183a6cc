package com.intellij.ide.license.util;

/** A license notification, which a newer one with the same type, title and content expires. */
public class ManagedNotification extends com.intellij.notification.Notification {
  public ManagedNotification(String title, long key, String content, com.intellij.notification.NotificationType type) {
    super(ManagedNotification.class.getName(), title, content, type);
  }
}
