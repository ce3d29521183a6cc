// Stand-in for the host platform: org.cef.browser.CefFrame.
package org.cef.browser;

/** A frame of a browser's page. */
public interface CefFrame {
  String getIdentifier();

  String getURL();
}
