package com.intellij.ide.activation.license;

/** A license status that writes no notes. */
public class SilentStatus implements com.intellij.account.Account.CompletionHandler {
}
