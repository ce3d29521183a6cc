package com.intellij.ide.n.b.n;

/** A page model of the onboarding dialog. */
public interface q {
}
