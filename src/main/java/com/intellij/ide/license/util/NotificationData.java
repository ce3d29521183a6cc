/*
 * Stores a notification's kind, id, title, content and items in final fields and serves them
 * through the NotificationProvider getters. Each getter returns its stored field as it is.
 */
package com.intellij.ide.license.util;

/** A notification read from the license server's XML. */
public final class NotificationData implements com.intellij.ide.license.NotificationProvider {
  private final com.intellij.ide.license.NotificationKind kind;
  private final String id;
  private final String title;
  private final String content;
  private final java.util.List items;

  public NotificationData(com.intellij.ide.license.NotificationKind kind, String id, String title, String content, java.util.List items) {
    this.kind = kind;
    this.id = id;
    this.title = title;
    this.content = content;
    this.items = items;
  }

  @Override
  public String getTitle(long key) { return title; }

  @Override
  public String getContent(long key) { return content; }

  /**
   * Returns the list that was passed to the constructor, not a copy, so later changes to that list
   * show through here.
   */
  @Override
  public java.util.Collection getItems(long key) { return items; }

  /**
   * getAction answers with the kind given to the constructor.
   */
  @Override
  public com.intellij.ide.license.NotificationKind getAction(long key) { return kind; }
}
