package com.intellij.ide.background;

/** A consent's check box on the consent page. */
public class ConsentRecord extends javax.swing.JCheckBox {
  private final com.intellij.ide.gdpr.Consent consent;

  public ConsentRecord(long key, com.intellij.ide.gdpr.Consent consent) {
    super(consent.getName(), consent.isAccepted());
    this.consent = consent;
    setOpaque(false);
  }
}
