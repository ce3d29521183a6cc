package com.intellij.ide.remote;

/** The model of the license server settings page. */
public interface Holder {
  void perform();
}
