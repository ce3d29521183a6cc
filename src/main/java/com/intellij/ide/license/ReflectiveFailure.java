package com.intellij.ide.license;

/** A license request failed on the client's side. */
public class ReflectiveFailure extends Exception {
}
