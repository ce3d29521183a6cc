/*
 * Turns an Enter key press in the field into a click on the default button of the dialog that
 * holds the field.
 */
package com.intellij.ide.background;

/** Presses the dialog's default button when Enter is typed in the field. */
final class EnterKeyListener extends java.awt.event.KeyAdapter {
  private final GdprConsentPanel panel;
  private final javax.swing.JComponent field;

  EnterKeyListener(GdprConsentPanel panel, javax.swing.JComponent field) {
    this.panel = panel;
    this.field = field;
  }

  @Override
  public void keyPressed(java.awt.event.KeyEvent e) {
    javax.swing.JRootPane root = javax.swing.SwingUtilities.getRootPane(field);
    // Nothing happens when the field is not inside a root pane, or when that root pane has no
    // default button.
    if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && root != null && root.getDefaultButton() != null) root.getDefaultButton().doClick();
  }
}
