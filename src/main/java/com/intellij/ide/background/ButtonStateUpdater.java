package com.intellij.ide.background;

/** Enables the text, the field and its button while the value it hears is true. */
final class ButtonStateUpdater implements java.util.function.Consumer<Boolean> {
  private final GdprConsentPanel panel;
  private final javax.swing.JComponent text;
  private final javax.swing.JComponent field;
  private final javax.swing.JButton button;

  ButtonStateUpdater(GdprConsentPanel panel, javax.swing.JComponent text, javax.swing.JComponent field, javax.swing.JButton button) {
    this.panel = panel;
    this.text = text;
    this.field = field;
    this.button = button;
  }

  @Override
  public void accept(Boolean enabled) {
    text.setEnabled(enabled);
    field.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
