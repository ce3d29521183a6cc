package com.intellij.licensing.model;

/** A license, valid until its expiration date, or for good without one. */
public class License {
  private final java.util.Date expirationDate;

  public License(java.util.Date expirationDate) { this.expirationDate = expirationDate; }

  public java.util.Date getExpirationDate(long key) { return expirationDate; }

  public boolean isExpired(long key) { return expirationDate != null && expirationDate.before(new java.util.Date()); }
}
