/*
 * Removes the field's tooltip hint on every change to the document it listens to.
 */
package com.intellij.ide.background;

/** Clears the field's hint once its text changes. */
final class FieldDocumentListener implements javax.swing.event.DocumentListener {
  private final GdprConsentPanel panel;
  private final javax.swing.JComponent field;

  FieldDocumentListener(GdprConsentPanel panel, javax.swing.JComponent field) {
    this.panel = panel;
    this.field = field;
  }

  @Override
  public void insertUpdate(javax.swing.event.DocumentEvent e) { field.setToolTipText(null); }

  @Override
  public void removeUpdate(javax.swing.event.DocumentEvent e) { field.setToolTipText(null); }

  /**
   * Attribute changes clear the hint too, so a style change alone also removes it, just as an
   * insert or a removal does.
   */
  @Override
  public void changedUpdate(javax.swing.event.DocumentEvent e) { field.setToolTipText(null); }
}
