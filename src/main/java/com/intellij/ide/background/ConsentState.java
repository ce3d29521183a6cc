package com.intellij.ide.background;

/** The states of the consent page; its cards are named after them. */
public enum ConsentState {
}
