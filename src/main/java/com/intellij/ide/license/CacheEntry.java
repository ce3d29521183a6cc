package com.intellij.ide.license;

/** A cached license server answer. */
public class CacheEntry {
}
