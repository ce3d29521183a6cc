package com.intellij.ide.background;

/** What the consent page asks for. */
public class ConsentChoice {
}
