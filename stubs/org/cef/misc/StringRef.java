// Stand-in for the host platform: org.cef.misc.StringRef (the embedded browser).
package org.cef.misc;

/** A string that a callee sets for its caller. */
public class StringRef {
  private String value;

  public String get() { return value; }

  public void set(String value) { this.value = value; }
}
