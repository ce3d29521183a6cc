package com.intellij.ide.background;

/** The dialog that holds the consent page of a model. */
public class ConfigSourceDialog extends com.intellij.openapi.ui.DialogWrapper {
  private final GdprConsentPanel panel;

  public ConfigSourceDialog(ConfigSource source, long key, ConsentChoice choice, String title) {
    super(true);
    panel = new GdprConsentPanel(source, () -> close(OK_EXIT_CODE), choice, title, key);
    init();
  }

  @Override
  protected javax.swing.JComponent createCenterPanel() { return panel; }
}
