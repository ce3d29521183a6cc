package com.intellij.ide.background;

/** Lays the consent page out again when its model changes. */
final class ContextListener implements Runnable {
  private final GdprConsentPanel panel;

  ContextListener(GdprConsentPanel panel) { this.panel = panel; }

  @Override
  public void run() {
    panel.revalidate();
    panel.repaint();
  }
}
