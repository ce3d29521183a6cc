package com.intellij.account;

/** A user account. */
public final class Account {
  /** Hears a request complete. */
  public interface CompletionHandler {
  }
}
