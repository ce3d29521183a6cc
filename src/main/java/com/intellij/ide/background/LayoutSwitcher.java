/*
 * Switches a card layout to the card named after the new consent state, then asks the panel to lay
 * out again.
 */
package com.intellij.ide.background;

/** Shows the card of the consent page's state. */
final class LayoutSwitcher implements StateChangeHandler {
  private final GdprConsentPanel panel;
  private final java.awt.CardLayout switcher;
  private final javax.swing.JPanel cards;

  LayoutSwitcher(GdprConsentPanel panel, java.awt.CardLayout switcher, javax.swing.JPanel cards) {
    this.panel = panel;
    this.switcher = switcher;
    this.cards = cards;
  }

  @Override
  public void stateChanged(ConsentState newState) {
    // Each card must be added under its state's enum name; if no card has that name, the current
    // card stays shown.
    switcher.show(cards, newState.name());
    panel.revalidate();
  }
}
