// Stand-in for the host platform: com.intellij.openapi.wm.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;
import javax.swing.JComponent;

/** A tool window: a panel of tabs beside the editors. */
public interface ToolWindow {
  String getId();

  JComponent getComponent();

  ContentManager getContentManager();

  boolean isVisible();

  void show(Runnable runnable);

  default void show() { show(null); }

  void activate(Runnable runnable);

  void hide(Runnable runnable);

  /** Whether the tool window has a button on its stripe. */
  default boolean isShowStripeButton() { return true; }
}
