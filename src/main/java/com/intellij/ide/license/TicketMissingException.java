package com.intellij.ide.license;

/** The client holds no ticket. */
public class TicketMissingException extends Exception {
  public TicketMissingException() { super(); }

  public TicketMissingException(String message) { super(message); }
}
