package com.intellij.ide.background;

/** Shows the link while the value it hears is true. */
final class LinkVisibilityUpdater implements java.util.function.Consumer<Boolean> {
  private final GdprConsentPanel panel;
  private final javax.swing.JComponent link;

  LinkVisibilityUpdater(GdprConsentPanel panel, javax.swing.JComponent link) {
    this.panel = panel;
    this.link = link;
  }

  @Override
  public void accept(Boolean visible) {
    link.setVisible(visible);
    panel.revalidate();
  }
}
