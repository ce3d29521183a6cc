// Stand-in for the host platform: com.intellij.openapi.application.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager, Disposable {
  boolean isHeadlessEnvironment();

  boolean isInternal();

  boolean isDispatchThread();

  void assertIsDispatchThread();

  <T> T runWriteAction(com.intellij.openapi.util.Computable<T> computation);

  boolean isWriteAccessAllowed();

  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  void invokeAndWait(Runnable runnable);

  void exit();

  void exit(boolean force, boolean exitConfirmed, boolean restart);
}
