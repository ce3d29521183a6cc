package com.intellij.ide.remote;

/** Runs the actions of a license dialog. */
public interface ActionHost {
}
