package com.intellij.ide.dialogs;

/** The title of a license dialog's page. */
public class ActionTitle {
}
