/*
 * Carries the fields of a request to release a ticket, each set once in the constructor.
 */
package com.jetbrains.ls.requests;

/** Hands a ticket back to the license server. */
public class ReleaseTicketRequest extends AbstractRequest {
  public final long number;
  public final String token;
  public final String clientId;
  public final String[] clientInfo;

  /**
   * Here token comes before clientId, the other way round from the prolong request's constructor.
   */
  public ReleaseTicketRequest(long number, String token, String clientId, String first, String second, String third, String fourth) {
    this.number = number;
    this.token = token;
    this.clientId = clientId;
    this.clientInfo = new String[]{first, second, third, fourth};
  }
}
