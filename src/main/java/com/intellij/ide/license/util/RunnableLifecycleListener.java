/*
 * Adapts a Runnable to the application lifecycle events, running it in appWillBeClosed whether or
 * not the close is a restart.
 */
package com.intellij.ide.license.util;

/** Runs its runnable when the application closes. */
public final class RunnableLifecycleListener implements com.intellij.ide.AppLifecycleListener {
  private final Runnable runnable;

  public RunnableLifecycleListener(Runnable runnable) { this.runnable = runnable; }

  @Override
  public void appWillBeClosed(boolean isRestart) { runnable.run(); }
}
