package com.intellij.ide.dialogs;

/** What a license dialog's pages call back. */
public interface DialogCallbacks {
}
