/*
 * Shows its text in a message dialog with no parent, title or icon.
 */
package com.intellij.ide.dialogs;

/** Shows an informational message. */
public class MessageDialog {
  private final String text;

  public MessageDialog(long key, String text) { this.text = text; }

  /**
   * The cast to Component picks the overload that takes a parent component.
   */
  public void show() { com.intellij.openapi.ui.Messages.showMessageDialog((java.awt.Component)null, text, null, null); }
}
