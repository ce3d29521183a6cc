package com.intellij.ide.license.ui;

/** A license dialog's page, with its title and host. */
public abstract class AbstractHostPanel<T> extends ArrayHelper {
  protected final com.intellij.ide.dialogs.ActionTitle title;
  protected final T host;

  protected AbstractHostPanel(com.intellij.ide.dialogs.ActionTitle title, long key, T host) {
    this.title = title;
    this.host = host;
  }

  void init(long key) {
  }
}
