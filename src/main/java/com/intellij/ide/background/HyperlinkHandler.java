/*
 * Opens a link in the browser when the user activates it in the editor pane; entering or leaving a
 * link does nothing.
 */
package com.intellij.ide.background;

/** Opens the text's links in the browser. */
final class HyperlinkHandler implements javax.swing.event.HyperlinkListener {
  private final GdprConsentPanel panel;
  private final javax.swing.JEditorPane text;

  HyperlinkHandler(GdprConsentPanel panel, javax.swing.JEditorPane text) {
    this.panel = panel;
    this.text = text;
  }

  @Override
  public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
    // Falls back to the event's description when its URL is null, which Swing reports for an href
    // that cannot form a URL, such as a relative path.
    if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) com.intellij.ide.BrowserUtil.browse(e.getURL() != null ? e.getURL().toString() : e.getDescription());
  }
}
