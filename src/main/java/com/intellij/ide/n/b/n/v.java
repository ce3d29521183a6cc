package com.intellij.ide.n.b.n;

/** A page of the onboarding dialog. */
public class v {
}
