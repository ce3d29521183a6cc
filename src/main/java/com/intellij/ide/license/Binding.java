package com.intellij.ide.license;

/** A sign-in in progress, which ends in an authorization. */
public class Binding {
}
