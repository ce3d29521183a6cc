/*
 * Base class for a license server client. It keeps the connection parameters and the client
 * handle, while subclasses supply how a token is fetched and how tickets are obtained, prolonged
 * and released.
 */
package com.intellij.ide.license;

/** A license server's client: it obtains, prolongs and releases tickets for its connection. */
public abstract class ServerHandler implements com.intellij.ide.licensing.Handler {
  protected final ConnectionParams params;
  protected final ClientHandle clientHandle;

  protected ServerHandler(long key, ConnectionParams params, Object accountState, ClientHandle clientHandle) {
    this.params = params;
    this.clientHandle = clientHandle;
  }

  protected abstract String fetchToken(long key);

  protected abstract TicketResult prolongTicket(long key, ErrorAwareEvent ticket);

  protected abstract boolean releaseLease(String action, long key, String userKey);

  /**
   * Each kind of failure has its own checked exception, so every caller must handle all four.
   */
  protected abstract ErrorAwareEvent obtainTicket(String url, long key, java.util.function.Consumer listener)
    throws TicketException, TicketDeniedException, TicketFailedException, TicketMissingException;
}
