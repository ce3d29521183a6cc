package com.intellij.ide.background;

/** Hears the consent page's state change. */
@FunctionalInterface
public interface StateChangeHandler {
  void stateChanged(ConsentState newState);
}
