package com.intellij.ide.license;

/** Marks a record that has no value. */
public class EmptyMarker {
}
