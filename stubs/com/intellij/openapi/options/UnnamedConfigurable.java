// Stand-in for the host platform: com.intellij.openapi.options.UnnamedConfigurable.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings component: it makes its UI, tells whether it was changed, and applies or resets the change. */
public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {}

  default void disposeUIResources() {}
}
