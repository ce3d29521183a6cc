package com.intellij.ide.licensing;

/** A license that a request resolved. */
public class ResolvedEntry {
}
