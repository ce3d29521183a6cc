package com.intellij.ide.remote;

/** A banner's message, its links and whether it can be closed. */
public final class NotificationEntry {
  private final String message;
  private final NotificationLink[] links;
  private final boolean closable;

  public NotificationEntry(String message, NotificationLink[] links, boolean closable) {
    this.message = message;
    this.links = links;
    this.closable = closable;
  }

  public String getMessage() { return message; }

  public NotificationLink[] getLinks() { return links; }

  public boolean isClosable() { return closable; }
}
