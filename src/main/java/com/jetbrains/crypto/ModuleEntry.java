/*
 * Immutable value with four public final strings (arch, variant, url and sha256), each set once by
 * the constructor.
 */
package com.jetbrains.crypto;

/** A module's download for one architecture. */
public final class ModuleEntry {
  public final String arch;
  public final String variant;
  public final String url;
  public final String sha256;

  public ModuleEntry(String arch, String variant, String url, String sha256) {
    this.arch = arch;
    this.variant = variant;
    this.url = url;
    this.sha256 = sha256;
  }
}
