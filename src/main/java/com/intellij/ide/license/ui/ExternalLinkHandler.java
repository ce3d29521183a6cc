package com.intellij.ide.license.ui;

/** Goes on past an external link. */
public interface ExternalLinkHandler {
  void advance(long key);
}
