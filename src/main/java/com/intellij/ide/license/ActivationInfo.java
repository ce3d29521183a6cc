package com.intellij.ide.license;

/** A license's activation, as the dialogs show it. */
public class ActivationInfo {
}
