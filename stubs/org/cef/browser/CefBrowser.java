// Stand-in for the host platform: org.cef.browser (the embedded browser and its frames).
package org.cef.browser;

public interface CefBrowser {
  int getIdentifier();
}
