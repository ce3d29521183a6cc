package com.intellij.ide.license;

/** A ticket is in the wrong state for the request. */
public class TicketStateException extends Exception {
  public TicketStateException(String message) { super(message); }
}
