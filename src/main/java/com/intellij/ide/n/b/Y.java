/*
 * Builds a clickable icon label through its static factory, with a tooltip, and every mouse click
 * on it runs the action.
 */
package com.intellij.ide.n.b;

/** An icon that runs its action when clicked. */
final class Y extends javax.swing.JLabel {
  private Y(String tooltip, javax.swing.Icon icon, Runnable action) {
    super(icon);
    setToolTipText(tooltip);
    // A mouse listener is needed because JLabel fires no action events.
    addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent e) { action.run(); }
    });
  }

  static Y create(String tooltip, long key, javax.swing.Icon icon, Runnable action) { return new Y(tooltip, icon, action); }
}
