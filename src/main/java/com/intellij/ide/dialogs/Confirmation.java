package com.intellij.ide.dialogs;

/** A client's confirmation of the preliminary choice. */
public class Confirmation {
}
