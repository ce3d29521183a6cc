package com.intellij.ide.licensing.license;

/** Asks a history record whether it needs validation. */
public class ValidationFlag {
}
