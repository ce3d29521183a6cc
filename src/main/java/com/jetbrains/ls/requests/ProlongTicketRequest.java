/*
 * Carries the fields of a request to prolong a ticket, each set once in the constructor.
 */
package com.jetbrains.ls.requests;

/** Asks the license server to prolong a ticket. */
public class ProlongTicketRequest extends AbstractRequest {
  public final long number;
  public final String clientId;
  public final String token;
  public final String[] clientInfo;

  /**
   * The four trailing arguments become clientInfo in the order they are passed.
   */
  public ProlongTicketRequest(long number, String clientId, String token, String first, String second, String third, String fourth) {
    this.number = number;
    this.clientId = clientId;
    this.token = token;
    this.clientInfo = new String[]{first, second, third, fourth};
  }
}
