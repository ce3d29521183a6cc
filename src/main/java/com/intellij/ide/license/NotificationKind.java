package com.intellij.ide.license;

/** The kinds of the license server's notifications. */
public enum NotificationKind {
  INFORMATION, WARNING, ERROR
}
