package com.intellij.ide.license;

/** A licensed product or plugin that a license grants. */
public class LicensedAsset implements com.intellij.account.Account.CompletionHandler {
}
