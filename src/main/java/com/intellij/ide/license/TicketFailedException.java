package com.intellij.ide.license;

/** A ticket request could not reach the license server. */
public class TicketFailedException extends Exception implements TicketError {
  /** What the user may do about it, or null. */
  public final String solution;

  public TicketFailedException(String message) { this(message, null); }

  public TicketFailedException(String message, String solution) {
    super(message);
    this.solution = solution;
  }
}
