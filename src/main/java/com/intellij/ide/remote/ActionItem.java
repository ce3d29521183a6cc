package com.intellij.ide.remote;

/** An action's state on a license card. */
public interface ActionItem {
}
