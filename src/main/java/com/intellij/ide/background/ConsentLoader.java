package com.intellij.ide.background;

/** Loads the consent page's state. */
public class ConsentLoader {
}
