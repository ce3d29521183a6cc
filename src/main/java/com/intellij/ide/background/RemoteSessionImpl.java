package com.intellij.ide.background;

/** An account session on the session manager, through the connection provider. */
public class RemoteSessionImpl {
  protected final com.intellij.ide.license.AccountSessionManager sessionManager;
  protected final com.intellij.ide.license.ConnectionProvider connectionProvider;

  public RemoteSessionImpl(com.intellij.ide.license.AccountSessionManager sessionManager, com.intellij.ide.license.ConnectionProvider connectionProvider) {
    this.sessionManager = sessionManager;
    this.connectionProvider = connectionProvider;
  }
}
