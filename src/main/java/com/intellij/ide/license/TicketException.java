package com.intellij.ide.license;

/** A ticket request failed. */
public class TicketException extends Exception {
  public TicketException(String message) { super(message); }
}
