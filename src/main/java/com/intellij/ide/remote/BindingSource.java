package com.intellij.ide.remote;

/** A source of a bound license view. */
public interface BindingSource {
}
