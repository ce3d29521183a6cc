package com.intellij.ide.license;

/** Handles the license clients of an activation. */
public interface ClientHandler extends com.intellij.ide.licensing.Handler {
}
