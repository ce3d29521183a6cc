package com.intellij.ide.license;

/**
 * Declares an empty class with no fields, methods or constructors of its own.
 */
public class NullMarker {
}
