package com.intellij.ide.fusEvents;

/** How a licence dialog's page is laid out. */
public class LayoutSpec {
}
