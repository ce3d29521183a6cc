package com.intellij.ide.license;

/** The license facade. Its static flag getters give the arrays that the client's ordinary path reads. */
public class StringCatalog {
  private static final String[] FLAGS = new String[0];

  public static String[] flowGuard() { return FLAGS; }

  public static String[] getEntries() { return FLAGS; }

  public static String[] flags() { return FLAGS; }
}
