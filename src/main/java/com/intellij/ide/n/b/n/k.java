package com.intellij.ide.n.b.n;

/** The activation page model. */
public class k implements q {
}
