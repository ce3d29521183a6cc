package com.intellij.ide.n;

/** Counts the license data's decoding rounds. */
public final class H {
  private static int count;

  public static int j() { return count; }

  public static void b(int value) { count = value; }

  public static int n() { return count; }
}
