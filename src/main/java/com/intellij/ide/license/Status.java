package com.intellij.ide.license;

/** A plugin's license status. */
public enum Status {
}
