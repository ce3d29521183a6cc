package com.intellij.ide.licensing.session;

/** An account session of the license client. */
public class Session {
}
