package com.intellij.ide.license;

/** An account's authorization, as a sign-in gives it. */
public class AuthToken {
}
