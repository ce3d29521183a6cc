package com.intellij.ide.background;

/** A sign-in provider's button on the consent page. */
final class ChoiceButton extends javax.swing.JButton {
  private final GdprConsentPanel panel;

  ChoiceButton(GdprConsentPanel panel) { this.panel = panel; }
}
