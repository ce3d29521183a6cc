package com.intellij.ide.background;

/** Lets the field be edited while the value it hears is true. */
final class FieldListener implements java.util.function.Consumer<Boolean> {
  private final GdprConsentPanel panel;
  private final javax.swing.text.JTextComponent field;

  FieldListener(GdprConsentPanel panel, javax.swing.text.JTextComponent field) {
    this.panel = panel;
    this.field = field;
  }

  @Override
  public void accept(Boolean editable) { field.setEditable(editable); }
}
