package com.intellij.ide.background;

/** Cancels its dialog when the user closes the window. */
public final class FailureException extends java.awt.event.WindowAdapter {
  private final com.intellij.openapi.ui.DialogWrapper dialog;

  public FailureException(com.intellij.openapi.ui.DialogWrapper dialog) { this.dialog = dialog; }

  @Override
  public void windowClosing(java.awt.event.WindowEvent e) { dialog.doCancelAction(); }
}
