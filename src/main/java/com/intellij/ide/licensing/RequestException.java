package com.intellij.ide.licensing;

/** A license request failed. */
public class RequestException extends Exception {
}
