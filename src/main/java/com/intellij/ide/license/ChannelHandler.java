package com.intellij.ide.license;

/** Handles the license channel of an activation. */
public interface ChannelHandler extends com.intellij.ide.licensing.Handler {
}
