package com.intellij.ide.license;

/** A ticket could not be prolonged. */
public class ProlongException extends Exception {
  public ProlongException(String message) { super(message); }
}
