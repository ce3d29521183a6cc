// Stand-in for the host platform: org.cef.handler.CefLoadHandler (the embedded browser).
package org.cef.handler;

public interface CefLoadHandler {
  /** Why a load failed; the codes are the browser's network error codes. */
  enum ErrorCode {
    ERR_NONE(0), ERR_FAILED(-2), ERR_ABORTED(-3);

    private final int code;

    ErrorCode(int code) { this.code = code; }

    public int getCode() { return code; }

    public static ErrorCode findByCode(int code) {
      for (ErrorCode value : values()) if (value.code == code) return value;
      return ERR_FAILED;
    }
  }
}
