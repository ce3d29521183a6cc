// Stand-in for a hidden call helper: its tables from keys to members are hidden and not rebuilt, so every lookup fails.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Packs call arguments (a, d) and finds methods (d) and fields (c) by key; the key tables are hidden, so a lookup throws an error that says so. */
public final class c {
  private c() {}

  private static IllegalStateException hidden(long key) {
    return new IllegalStateException("the member behind key " + key + " is hidden: its call table is not in the sources");
  }

  public static Object[] a(Object... args) { return args; }
  public static Object[] d() { return new Object[0]; }

  public static Method d(long key, long salt) { throw hidden(key); }
  public static Field c(long key, long salt) { throw hidden(key); }
}
