package com.jetbrains.crypto;

/** The license server's answer could not be trusted. Its flag getter gives the array that the ordinary path reads. */
public class LicenseServerException extends Exception {
  public LicenseServerException(String message) { super(message); }

  public static int[] flags() { return null; }
}
