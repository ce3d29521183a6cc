package com.intellij.ide.n.B;

/** The onboarding dialog's usage statistics. */
public class B {
}
