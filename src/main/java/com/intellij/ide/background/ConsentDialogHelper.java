package com.intellij.ide.background;

/** Lays the consent page out again when its state changes, for the choice that has one card. */
final class ConsentDialogHelper implements StateChangeHandler {
  private final GdprConsentPanel panel;

  ConsentDialogHelper(GdprConsentPanel panel) { this.panel = panel; }

  @Override
  public void stateChanged(ConsentState newState) {
    panel.revalidate();
    panel.repaint();
  }
}
