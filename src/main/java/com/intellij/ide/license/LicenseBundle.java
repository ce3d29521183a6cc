/*
 * Looks up the license dialogs' texts by key in the messages.LicenseBundle resource bundle.
 */
package com.intellij.ide.license;

/** The license dialogs' messages. */
public final class LicenseBundle {
  private static final com.intellij.DynamicBundle BUNDLE = new com.intellij.DynamicBundle("messages.LicenseBundle");

  private LicenseBundle() {}

  public static String message(String key, long salt) { return BUNDLE.getMessage(key); }
}
