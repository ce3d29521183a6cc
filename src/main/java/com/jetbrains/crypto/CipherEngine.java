package com.jetbrains.crypto;

/** A decoded ticket response, with the map it was read with. */
public class CipherEngine<T> {
  private final com.jetbrains.ls.responses.ObtainTicketResponse response;
  private final boolean withMap;

  public CipherEngine(com.jetbrains.ls.responses.ObtainTicketResponse response, boolean withMap) {
    this.response = response;
    this.withMap = withMap;
  }
}
