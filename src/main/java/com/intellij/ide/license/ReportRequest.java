package com.intellij.ide.license;

/** Asks for a report of the session's licenses. */
public class ReportRequest {
  public final com.intellij.ide.dialogs.SessionData data;
  public final com.intellij.ide.licensing.license.RequestKind kind;
  public final java.util.List items;

  /**
   * The short form leaves kind null and items as an empty immutable list, so items is not null
   * when this form is used.
   */
  public ReportRequest(com.intellij.ide.dialogs.SessionData data, long key) { this(data, key, null, java.util.List.of()); }

  public ReportRequest(com.intellij.ide.dialogs.SessionData data, long key, com.intellij.ide.licensing.license.RequestKind kind, java.util.List items) {
    this.data = data;
    this.kind = kind;
    this.items = items;
  }
}
