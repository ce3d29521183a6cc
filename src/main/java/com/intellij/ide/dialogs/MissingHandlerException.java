package com.intellij.ide.dialogs;

/** The activation has no handler for the operation. */
public class MissingHandlerException extends Exception {
}
