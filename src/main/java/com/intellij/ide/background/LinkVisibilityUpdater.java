package com.intellij.ide.background;

/** Shows the link while the value it hears is true. */
final class LinkVisibilityUpdater extends BoxUpdater {
  LinkVisibilityUpdater(GdprConsentPanel panel, javax.swing.JComponent link) {
    super(panel, link);
  }
}
