package com.intellij.ide.background;

/** Its flag getter gives the value that the ordinary path reads. */
public final class CardKind {
  private static final String TITLE = "";

  public static String getTitle() { return TITLE; }
}
