package com.intellij.ide.license;

/** A license from the history of the licenses used. */
public class HistoryDirectoryItem extends LicensedAsset {
}
