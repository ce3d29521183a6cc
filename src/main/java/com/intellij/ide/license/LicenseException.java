package com.intellij.ide.license;

/** A license request failed. */
public class LicenseException extends Exception {
  public LicenseException(String message) { super(message); }
}
