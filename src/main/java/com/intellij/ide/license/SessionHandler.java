package com.intellij.ide.license;

/** Handles the account session of an activation. */
public interface SessionHandler extends com.intellij.ide.licensing.Handler {
}
