package com.jetbrains.ls.responses;

/** A response of the floating license server: its code and message. */
public abstract class AbstractFloatingResponse {
  private ResponseCode responseCode;
  private String message;

  public ResponseCode getResponseCode() { return responseCode; }

  public void setResponseCode(ResponseCode responseCode) { this.responseCode = responseCode; }

  public String getMessage() { return message; }

  public void setMessage(String message) { this.message = message; }
}
