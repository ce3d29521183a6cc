package com.intellij.ide.remote;

/** A banner's link: its title and what it does. */
public final class NotificationLink {
  private final String title;
  private final Action action;

  public NotificationLink(String title, Action action) {
    this.title = title;
    this.action = action;
  }

  public String getTitle() { return title; }

  public Action getAction() { return action; }

  /** Runs a link's action in the dialog's host. */
  public interface Action {
    void perform(ActionHost host);
  }
}
