package com.intellij.ide.fusEvents;

/** A usage statistics value of the licence state. */
public class Listener {
}
