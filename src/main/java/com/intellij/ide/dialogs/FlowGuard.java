package com.intellij.ide.dialogs;

/** Its flag getter gives the array that the ordinary path reads. */
public final class FlowGuard {
  private static final String[] FLAGS = new String[0];

  public static String[] tokens() { return FLAGS; }
}
