/*
 * The licence dialog for one scope; it keeps the scope and shows an empty panel in its center.
 */
package com.intellij.ide.dialogs;

/** The licence dialog of a scope. */
public class ConsentDialog extends com.intellij.openapi.ui.DialogWrapper {
  protected final ActionScope scope;

  public ConsentDialog(ActionScope scope, long key) {
    super(true);
    this.scope = scope;
    // The scope is assigned before init builds the content.
    init();
  }

  @Override
  protected javax.swing.JComponent createCenterPanel() { return new javax.swing.JPanel(); }
}
