/*
 * On each activated link, toggles the description pane and keeps the state in a shared
 * AtomicBoolean, then revalidates B.
 */
package com.intellij.ide.n.b;

/** Shows or hides the description when its link is followed. */
final class a implements javax.swing.event.HyperlinkListener {
  private final B panel;
  private final java.util.concurrent.atomic.AtomicBoolean shown;
  private final javax.swing.JEditorPane description;

  a(B panel, java.util.concurrent.atomic.AtomicBoolean shown, javax.swing.JEditorPane description) {
    this.panel = panel;
    this.shown = shown;
    this.description = description;
  }

  @Override
  public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
    // Entered and exited hover events also arrive here, and only an activation toggles the pane.
    if (e.getEventType() != javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) return;
    // The old flag sets the visibility before it is flipped: when shown is false, the pane becomes
    // visible and the flag turns true.
    description.setVisible(!shown.get());
    shown.set(!shown.get());
    panel.revalidate();
  }
}
