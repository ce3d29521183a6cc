package com.jetbrains.util.beans;

/** Its flag getter gives the value that the ordinary path reads. */
public final class FlagHolder {
  public static int[] flags() { return null; }
}
