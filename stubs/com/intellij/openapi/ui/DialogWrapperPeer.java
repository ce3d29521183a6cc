// Stand-in for the host platform: com.intellij.openapi.ui.DialogWrapperPeer.
package com.intellij.openapi.ui;

import java.awt.Container;

/** What shows a DialogWrapper: its window, or what a plugin shows in its place. */
public abstract class DialogWrapperPeer {
  public abstract Container getContentPane();

  public abstract boolean isModal();

  public abstract void show();
}
