package com.intellij.ide.license;

/** A product or plugin that a license may activate, as the dialogs show it. */
public class ActivationInfo {
  /** The entry that stands for the plugins. */
  public static final ActivationInfo PLUGINS = new ActivationInfo(null, null, false);

  private final String productCode;
  private final String name;
  private final boolean free;

  public ActivationInfo(String productCode, String name, boolean free) {
    this.productCode = productCode;
    this.name = name;
    this.free = free;
  }

  public String getProductCode(long key) { return productCode; }

  public String getName() { return name; }

  /** Whether the product needs no license. */
  public static boolean isFree(long key, ActivationInfo info) { return info.free; }
}
