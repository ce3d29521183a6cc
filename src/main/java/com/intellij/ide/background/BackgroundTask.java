package com.intellij.ide.background;

/** The consent page's running sign-in. */
public class BackgroundTask {
}
