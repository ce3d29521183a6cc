package com.jetbrains.crypto;

/** A response of the license server could not be read. */
public class ResponseParseException extends Exception {
  public ResponseParseException(String message) { super(message); }
}
