package com.intellij.ide.license;

/** The license dialog's owner. Its flag getter gives the array that the ordinary path reads. */
public class LicenseUi {
  private static final String[] FLAGS = new String[0];

  public static String[] controlFlags() { return FLAGS; }
}
