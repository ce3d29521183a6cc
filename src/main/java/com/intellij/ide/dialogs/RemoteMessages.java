package com.intellij.ide.dialogs;

/** The license server's messages and links. */
public class RemoteMessages {
}
