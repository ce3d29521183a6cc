// Stand-in for the host platform: org.cef.handler.CefMessageRouterHandler.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;

/** Answers the queries of a page's script; it tells whether it took the query. */
public interface CefMessageRouterHandler {
  boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent, CefQueryCallback callback);

  void onQueryCanceled(CefBrowser browser, CefFrame frame, long queryId);
}
