// Stand-in for the host platform: org.cef.network.CefRequest (the embedded browser).
package org.cef.network;

import java.util.HashMap;
import java.util.Map;

/** A request of the browser: its URL, method and headers. */
public class CefRequest {
  private final String url;
  private final String method;
  private final Map<String, String> headers = new HashMap<>();

  public CefRequest(String url, String method) {
    this.url = url;
    this.method = method;
  }

  private CefPostData postData;

  public String getURL() { return url; }

  public CefPostData getPostData() { return postData; }

  public void setPostData(CefPostData postData) { this.postData = postData; }

  public String getMethod() { return method; }

  public void getHeaderMap(Map<String, String> headerMap) { headerMap.putAll(headers); }

  public void setHeaderByName(String name, String value, boolean overwrite) {
    if (overwrite || !headers.containsKey(name)) headers.put(name, value);
  }

  @Override
  public String toString() { return method + " " + url; }
}
