package com.intellij.license.settings;

/** Whether the license client shows its notifications. */
public class NotificationSettings {
}
