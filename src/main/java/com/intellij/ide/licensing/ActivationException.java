package com.intellij.ide.licensing;

/** An activation failed. */
public class ActivationException extends Exception {
}
