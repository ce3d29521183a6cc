package com.jetbrains.license.crypto;

/** A response of the license server is not valid. */
public class ServerResponseException extends Exception {
  public ServerResponseException(String message) { super(message); }
}
