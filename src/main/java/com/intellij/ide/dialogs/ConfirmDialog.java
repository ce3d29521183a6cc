/*
 * The first dialog, shown before the licence dialog; it keeps the scope it was given and shows an
 * empty panel in its center.
 */
package com.intellij.ide.dialogs;

/** The preliminary dialog before the licence dialog. */
public class ConfirmDialog extends com.intellij.openapi.ui.DialogWrapper {
  protected final ActionScope scope;

  public ConfirmDialog(long key, ActionScope scope) {
    super(true);
    this.scope = scope;
    // init runs after the scope is set because it builds the content through createCenterPanel.
    init();
  }

  @Override
  protected javax.swing.JComponent createCenterPanel() { return new javax.swing.JPanel(); }
}
