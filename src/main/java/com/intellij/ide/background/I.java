package com.intellij.ide.background;

/** A kind of onboarding page. */
public class I {
}
