package com.intellij.ide.license;

/** A ticket's lease could not be had. */
public class LeaseException extends Exception {
  public LeaseException(String message) { super(message); }
}
