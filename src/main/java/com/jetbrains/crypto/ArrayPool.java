package com.jetbrains.crypto;

/** The license server's answer could not be read. */
public class ArrayPool extends Exception {
  public ArrayPool(String message) { super(message); }
}
