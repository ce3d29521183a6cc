package com.intellij.ide.background;

/** Asks for a feedback consent: its text, to accept or decline. */
public class FeedbackConsentDialog extends com.intellij.openapi.ui.DialogWrapper {
  private final com.intellij.ide.gdpr.Consent consent;

  public FeedbackConsentDialog(String title, com.intellij.ide.gdpr.Consent consent, long key) {
    super(true);
    this.consent = consent;
    setTitle(title);
    init();
  }

  @Override
  protected javax.swing.JComponent createCenterPanel() { return new javax.swing.JLabel(consent.getText()); }
}
