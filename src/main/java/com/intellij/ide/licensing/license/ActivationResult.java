package com.intellij.ide.licensing.license;

/** What an activation gave. */
public class ActivationResult {
}
