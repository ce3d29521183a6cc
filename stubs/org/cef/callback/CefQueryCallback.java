// Stand-in for the host platform: org.cef.callback.CefQueryCallback.
package org.cef.callback;

/** Gives a query's answer, or its failure. */
public interface CefQueryCallback {
  void success(String response);

  void failure(int errorCode, String errorMessage);
}
