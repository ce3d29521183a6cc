package com.intellij.ide.license;

/** Keeps the client's records in a file. */
public class FileRecordStore {
}
