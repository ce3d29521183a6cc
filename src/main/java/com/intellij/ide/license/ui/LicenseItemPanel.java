package com.intellij.ide.license.ui;

/** Shows a license's activation on a confirmation card. */
public class LicenseItemPanel {
  private final com.intellij.ide.dialogs.DialogCallbacks callbacks;

  public LicenseItemPanel(com.intellij.ide.dialogs.DialogCallbacks callbacks, long key) { this.callbacks = callbacks; }
}
