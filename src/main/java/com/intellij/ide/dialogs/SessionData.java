package com.intellij.ide.dialogs;

/** The data of an account session that a report request carries. */
public class SessionData {
}
