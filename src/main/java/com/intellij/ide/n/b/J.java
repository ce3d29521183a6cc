/*
 * Resolves onboarding message keys against the LicenseBundle resource bundle and fills in the
 * given parameters.
 */
package com.intellij.ide.n.b;

/** The onboarding panel's messages. */
final class J {
  private static final com.intellij.DynamicBundle BUNDLE = new com.intellij.DynamicBundle("messages.LicenseBundle");

  /**
   * The private constructor keeps this static-only holder from being instantiated.
   */
  private J() {}

  static String message(String key, long salt, Object[] params) { return BUNDLE.getMessage(key, params); }
}
