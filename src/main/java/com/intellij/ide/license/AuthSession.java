package com.intellij.ide.license;

/** A session of the license server's authorization. */
public class AuthSession<A> {
}
