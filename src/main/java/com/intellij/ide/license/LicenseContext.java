package com.intellij.ide.license;

/** What a license applies to, as the dialog asks for it. */
public class LicenseContext {
}
