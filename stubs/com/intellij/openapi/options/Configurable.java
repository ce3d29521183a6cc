// Stand-in for the host platform: com.intellij.openapi.options.Configurable.
package com.intellij.openapi.options;

/** A settings page. */
public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  /** A page that lays out its own margins. */
  interface NoMargin {}

  /** A page that scrolls its own content. */
  interface NoScroll {}

  /** A page whose level (application or project) depends on the page. */
  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  /** What a page's top component can ask of the settings editor. */
  interface TopComponentController {
    void setLeftComponent(java.awt.Component component);

    void showProgress(boolean start);

    void showProject(boolean hasProject);
  }

  /** A page with a component above its content. */
  interface TopComponentProvider {
    default boolean isAvailable() { return true; }

    java.awt.Component getCenterComponent(TopComponentController controller);
  }
}
