package com.intellij.ide.dialogs;

/** Shows the licence dialogs of a scope. */
public interface DialogProvider {
  void show(long key, ActionScope scope);
}
