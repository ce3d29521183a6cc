package com.intellij.ide.licensing.license;

/** The kind of a report request. */
public class RequestKind {
}
