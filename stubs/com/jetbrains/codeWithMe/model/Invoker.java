// Stand-in for a hidden call helper: its tables from keys to members are hidden and not rebuilt, so every lookup fails.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Finds members by key and packs call arguments; the key tables are hidden, so a lookup throws an error that says so. */
public final class Invoker {
  private Invoker() {}

  public static Object[] args(Object... args) { return args; }
  public static Object[] noArgs() { return new Object[0]; }

  public static Method method(long key, long salt) {
    throw new IllegalStateException("the method behind key " + key + " is hidden: its call table is not in the sources");
  }

  public static Field field(long key, long salt) {
    throw new IllegalStateException("the field behind key " + key + " is hidden: its call table is not in the sources");
  }
}
