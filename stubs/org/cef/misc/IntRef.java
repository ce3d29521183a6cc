// Stand-in for the host platform: org.cef.misc.IntRef (the embedded browser).
package org.cef.misc;

/** An int that a callee sets for its caller. */
public class IntRef {
  private int value;

  public IntRef() {}

  public IntRef(int value) { this.value = value; }

  public int get() { return value; }

  public void set(int value) { this.value = value; }
}
