/*
 * Sends every kind of document change (insert, remove and attribute) to one handler, which
 * revalidates and repaints the settings panel.
 */
package com.intellij.ide.license.ui;

/** Lays the server settings page out again when its URL changes. */
public final class UrlDocumentListener implements javax.swing.event.DocumentListener {
  private final ServerSettingsPanel panel;

  UrlDocumentListener(ServerSettingsPanel panel) { this.panel = panel; }

  @Override
  public void insertUpdate(javax.swing.event.DocumentEvent e) { changed(); }

  @Override
  public void removeUpdate(javax.swing.event.DocumentEvent e) { changed(); }

  @Override
  public void changedUpdate(javax.swing.event.DocumentEvent e) { changed(); }

  private void changed() {
    // Revalidating first recomputes the layout, so the repaint draws the new one.
    panel.revalidate();
    panel.repaint();
  }
}
