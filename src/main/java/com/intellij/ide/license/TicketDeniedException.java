/*
 * A ticket denial from the license server. It carries a message, a code, a hint, a detail and a
 * checked flag, all fixed when it is built.
 */
package com.intellij.ide.license;

/** The license server denied a ticket. */
public class TicketDeniedException extends Exception implements TicketError {
  private final Object code;
  private final String hint;
  private final String detail;
  private final boolean checked;

  public TicketDeniedException(String message, Object code, String hint, String detail, boolean checked) {
    super(message);
    this.code = code;
    this.hint = hint;
    this.detail = detail;
    this.checked = checked;
  }
}
