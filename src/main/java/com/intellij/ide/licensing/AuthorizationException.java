package com.intellij.ide.licensing;

/** The account is not authorized any more. */
public class AuthorizationException extends Exception {
}
