package com.intellij.ide.license;

/** An entry of the license dialog's history. */
public class HistoryItem {
}
