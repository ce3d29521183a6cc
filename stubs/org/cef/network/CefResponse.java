// Stand-in for the host platform: org.cef.network.CefResponse (the embedded browser).
package org.cef.network;

import java.util.HashMap;
import java.util.Map;
import org.cef.handler.CefLoadHandler;

/** The response the browser gets for a request. */
public class CefResponse {
  /**
   * Holds a response's error, status, MIME type and headers in fields; setHeaderMap replaces all
   * headers, getHeaderMap copies them into the given map.
   */
  private CefLoadHandler.ErrorCode error = CefLoadHandler.ErrorCode.ERR_NONE;
  private int status;
  private String statusText;
  private String mimeType;
  private final Map<String, String> headers = new HashMap<>();

  public CefLoadHandler.ErrorCode getError() { return error; }
  public void setError(CefLoadHandler.ErrorCode error) { this.error = error; }
  public int getStatus() { return status; }
  public void setStatus(int status) { this.status = status; }
  public String getStatusText() { return statusText; }
  public void setStatusText(String statusText) { this.statusText = statusText; }
  public String getMimeType() { return mimeType; }
  public void setMimeType(String mimeType) { this.mimeType = mimeType; }
  public void setHeaderByName(String name, String value, boolean overwrite) {
    if (overwrite || !headers.containsKey(name)) headers.put(name, value);
  }

  public void setHeaderMap(Map<String, String> headerMap) {
    headers.clear();
    headers.putAll(headerMap);
  }
  public void getHeaderMap(Map<String, String> headerMap) { headerMap.putAll(headers); }
}
