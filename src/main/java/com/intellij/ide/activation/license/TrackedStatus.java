package com.intellij.ide.activation.license;

/** A license status whose dates are tracked. */
public class TrackedStatus implements com.intellij.account.Account.CompletionHandler {
}
