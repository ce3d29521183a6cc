package com.intellij.ide.dialogs;

/** The license server connection of the settings page. */
public class ConnectionState {
}
