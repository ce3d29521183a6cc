package com.intellij.ide.licensing;

/** A handler of one licensing source. */
public interface Handler {
}
