// Stand-in for the host platform: org.cef.browser.CefMessageRouter.
package org.cef.browser;

import org.cef.handler.CefMessageRouterHandler;

/** Routes the queries that a page's script sends to the handlers added to it. */
public abstract class CefMessageRouter {
  /** The names of the script functions that send and cancel queries. */
  public static class CefMessageRouterConfig {
    public final String jsQueryFunction;
    public final String jsCancelFunction;

    public CefMessageRouterConfig(String jsQueryFunction, String jsCancelFunction) {
      this.jsQueryFunction = jsQueryFunction;
      this.jsCancelFunction = jsCancelFunction;
    }
  }

  private final CefMessageRouterConfig config;

  protected CefMessageRouter(CefMessageRouterConfig config) { this.config = config; }

  public CefMessageRouterConfig getMessageRouterConfig() { return config; }

  public abstract void dispose();

  public abstract boolean addHandler(CefMessageRouterHandler handler, boolean first);

  public abstract boolean removeHandler(CefMessageRouterHandler handler);

  public abstract void cancelPending(CefBrowser browser, CefMessageRouterHandler handler);
}
