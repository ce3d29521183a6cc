/*
 * A License subtype that only passes its expiration date on to License.
 */
package com.intellij.ide.license.trial;

/** A trial's license. */
public class TrialLicense extends com.intellij.licensing.model.License {
  public TrialLicense(java.util.Date expirationDate) { super(expirationDate); }
}
