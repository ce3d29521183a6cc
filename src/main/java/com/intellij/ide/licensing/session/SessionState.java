package com.intellij.ide.licensing.session;

/** The state of an account session. */
public class SessionState {
}
