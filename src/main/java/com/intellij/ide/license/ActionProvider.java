package com.intellij.ide.license;

/** Gives the action of a license notification. */
public interface ActionProvider {
}
