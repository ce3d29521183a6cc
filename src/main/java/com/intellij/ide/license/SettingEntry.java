/*
 * An immutable pair of a name and a value. Instances come only from fromParts, because the
 * constructor is private.
 */
package com.intellij.ide.license;

/** A name and value of the settings query. */
public final class SettingEntry {
  private final String name;
  private final String value;

  private SettingEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public static SettingEntry fromParts(String name, String value) { return new SettingEntry(name, value); }

  /**
   * Returns the name, so the key and the name are the same value.
   */
  public String getKey(long key) { return name; }

  public String getValue(long key) { return value; }
}
