// Stand-in for a hidden call helper: its tables from keys to members are hidden and not rebuilt, so every lookup fails.
package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Finds members by key and packs call arguments; the key tables are hidden, so a lookup throws an error that says so. */
public final class ReflectionHelper {
  private ReflectionHelper() {}

  private static IllegalStateException hidden(long key) {
    return new IllegalStateException("the member behind key " + key + " is hidden: its call table is not in the sources");
  }

  public static Object[] args(Object... args) { return args; }
  public static Object[] buildArgs(Object... args) { return args; }
  public static Object[] pack(Object... args) { return args; }
  public static Object[] packArgs(Object... args) { return args; }
  public static Object[] keyArgs(Object... args) { return args; }
  public static Object[] arguments(Object... args) { return args; }
  public static Object[] indexArgs(Object... args) { return args; }
  public static Object[] packArguments(Object... args) { return args; }
  public static Object[] keyFirstArgs(Object... args) { return args; }
  public static Object[] keyLastArgs(Object... args) { return args; }
  public static Object[] noArgs() { return new Object[0]; }
  public static Object[] emptyArgs() { return new Object[0]; }
  public static Object[] noArguments() { return new Object[0]; }

  public static Method method(long key, long salt) { throw hidden(key); }
  public static Method findMethod(long key, long salt) { throw hidden(key); }
  public static Method resolve(long key, long salt) { throw hidden(key); }
  public static Method lookupMethod(long key, long salt) { throw hidden(key); }
  public static Method resolveMethod(long key, long salt) { throw hidden(key); }
  public static Method getMethod(long key, long salt) { throw hidden(key); }

  public static Field field(long key, long salt) { throw hidden(key); }
  public static Field findField(long key, long salt) { throw hidden(key); }
  public static Field getField(long key, long salt) { throw hidden(key); }
  public static Field resolveField(long key, long salt) { throw hidden(key); }
  public static Field lookupField(long key, long salt) { throw hidden(key); }
}
