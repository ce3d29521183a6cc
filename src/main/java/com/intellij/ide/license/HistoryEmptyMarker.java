package com.intellij.ide.license;

/** Marks a history record that has no value. */
public class HistoryEmptyMarker {
}
