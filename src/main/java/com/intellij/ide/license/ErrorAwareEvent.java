package com.intellij.ide.license;

/** A ticket event, which may carry an error. */
public class ErrorAwareEvent {
}
