package com.intellij.ide.license;

/** The state of the license server's connection. */
public class ServerState {
}
