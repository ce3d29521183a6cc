// Stand-in for the host platform: com.intellij.codeWithMe.ClientIdService.
package com.intellij.codeWithMe;

/** Keeps the value of the current client id where the host stores it. */
public interface ClientIdService {
  String getClientIdValue();

  void setClientIdValue(String value);

  boolean isValid(ClientId clientId);
}
