package com.intellij.ide.license;

/** Manages the account sessions of the license client. */
public class AccountSessionManager {
}
