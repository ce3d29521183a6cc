package com.intellij.ide.activation.license;

/** Asks for a product's tracked date. */
public class DateQuery {
  public final String productCode;

  public DateQuery(String productCode, long key) { this.productCode = productCode; }
}
