package com.intellij.ide.background;

/** Lays the consent page out again when its state changes. */
final class StateListener implements Runnable {
  private final GdprConsentPanel panel;

  StateListener(GdprConsentPanel panel) { this.panel = panel; }

  @Override
  public void run() {
    panel.revalidate();
    panel.repaint();
  }
}
