/*
 * Declares three ticket operations, and only sendMessage throws a checked ProxyException, which
 * its callers must handle.
 */
package com.intellij.ide.license;

import com.intellij.account.Account.CompletionHandler;

/** Keeps the client's floating ticket. */
public interface TicketService {
  void releaseTicket(int keyHigh, int keyLow);

  void resetTicket(long salt);

  void sendMessage(long salt, CompletionHandler source) throws ProxyException;
}
