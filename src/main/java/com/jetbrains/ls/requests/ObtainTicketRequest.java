/*
 * Carries the fields of a ticket request as public final values that the constructor sets once.
 */
package com.jetbrains.ls.requests;

/** Asks the license server for a ticket. */
public class ObtainTicketRequest extends AbstractRequest {
  public final long number;
  public final String clientId;
  public final int tokenType;
  public final int duration;
  public final boolean interactive;
  public final String[] clientInfo;

  public ObtainTicketRequest(long number, String clientId, int tokenType, int duration, boolean interactive, String first, String second, String third, String fourth) {
    this.number = number;
    this.clientId = clientId;
    this.tokenType = tokenType;
    this.duration = duration;
    this.interactive = interactive;
    // The four trailing arguments become clientInfo in the order they are passed, so callers must
    // keep that order.
    this.clientInfo = new String[]{first, second, third, fourth};
  }
}
