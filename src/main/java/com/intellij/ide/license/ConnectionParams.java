package com.intellij.ide.license;

/** How the client reaches its license server. */
public class ConnectionParams {
  public Object getAccountState(long key) { return null; }
}
