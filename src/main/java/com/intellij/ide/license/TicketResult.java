package com.intellij.ide.license;

/** What prolonging a ticket gave. */
public enum TicketResult {
  INACTIVE, ACCEPTED, REJECTED
}
