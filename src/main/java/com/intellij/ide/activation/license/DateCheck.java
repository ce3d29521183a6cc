/*
 * Holds a product code and the date tracked for it; both are fixed when the check is built.
 */
package com.intellij.ide.activation.license;

/** Checks a product's tracked date. */
public class DateCheck {
  public final String code;
  public final java.util.Date date;

  public DateCheck(long key, String code, java.util.Date date) {
    this.code = code;
    this.date = date;
  }
}
