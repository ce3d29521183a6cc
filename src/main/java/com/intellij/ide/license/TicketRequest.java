/*
 * Bundles a client, ticket id, key and parent event into one immutable value, with all four fields
 * fixed at construction.
 */
package com.intellij.ide.license;

/** A request to prolong a ticket. */
public final class TicketRequest {
  private final TicketClient client;
  private final Object ticketId;
  private final long key;
  private final ErrorAwareEvent parent;

  public TicketRequest(TicketClient client, Object ticketId, long key, ErrorAwareEvent parent) {
    this.client = client;
    this.ticketId = ticketId;
    this.key = key;
    this.parent = parent;
  }
}
