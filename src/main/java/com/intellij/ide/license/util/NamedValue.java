package com.intellij.ide.license.util;

/** A name and its value, read from a notification's XML. */
public final class NamedValue {
  public final String name;
  public final String value;

  public NamedValue(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
