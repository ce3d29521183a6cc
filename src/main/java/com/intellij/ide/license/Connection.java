package com.intellij.ide.license;

/** Shows the license client's messages and reports. */
public interface Connection {
}
