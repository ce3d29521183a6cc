package com.intellij.ide.license;

/** A license request through the proxy failed. */
public class ProxyException extends Exception {
  public ProxyException(String message) { super(message); }
}
