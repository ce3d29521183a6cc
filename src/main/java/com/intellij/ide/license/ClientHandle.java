package com.intellij.ide.license;

/** The client's handle at its license server. Its flag getter gives the array that the ordinary path reads. */
public class ClientHandle {
  private static final String[] FLAGS = new String[0];

  public static String[] getFlags() { return FLAGS; }
}
