package com.intellij.ide.license;

/** Provides the license client's connection to the account service. */
public class ConnectionProvider {
}
