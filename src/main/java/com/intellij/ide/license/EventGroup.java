package com.intellij.ide.license;

/** Counts the panel's update rounds. */
public final class EventGroup {
  private static int count;

  public static int getCount() { return count; }

  public static void setCount(int value) { count = value; }
}
