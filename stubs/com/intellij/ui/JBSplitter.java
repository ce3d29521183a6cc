// Stand-in for the host platform: com.intellij.ui.JBSplitter.
package com.intellij.ui;

import javax.swing.JSplitPane;

/** A split pane. */
public class JBSplitter extends JSplitPane {}
