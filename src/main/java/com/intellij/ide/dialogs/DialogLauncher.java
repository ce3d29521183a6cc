package com.intellij.ide.dialogs;

/** Shows the licence dialog of a scope. */
public class DialogLauncher implements DialogProvider {
  @Override
  public void show(long key, ActionScope scope) {
    new ConsentDialog(scope, key).show();
  }
}
