package com.intellij.ide.license.util;

/** Runs once the application is ready, or is told that it was disposed first. */
@FunctionalInterface
public interface ActivationCallback {
  void activate(com.intellij.openapi.application.Application application);

  default void activate(long key) {}
}
