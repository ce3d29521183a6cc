package com.intellij.ide.dialogs;

/** What the user chose in the preliminary dialog. */
public class Choice {
}
