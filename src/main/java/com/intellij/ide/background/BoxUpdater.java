package com.intellij.ide.background;

/** Shows a part of the panel, such as its progress row, while the value it hears is true. */
class BoxUpdater implements java.util.function.Consumer<Boolean> {
  private final GdprConsentPanel panel;
  private final javax.swing.JComponent box;

  BoxUpdater(GdprConsentPanel panel, javax.swing.JComponent box) {
    this.panel = panel;
    this.box = box;
  }

  @Override
  public void accept(Boolean visible) {
    box.setVisible(visible);
    panel.revalidate();
  }
}
