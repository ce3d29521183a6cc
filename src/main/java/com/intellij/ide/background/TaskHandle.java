package com.intellij.ide.background;

/** A handle of a running task. */
public class TaskHandle {
}
