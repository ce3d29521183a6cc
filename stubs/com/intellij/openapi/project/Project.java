// Stand-in for the host platform: com.intellij.openapi.project.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager, Disposable {
  String getName();

  String getBasePath();

  boolean isDefault();

  boolean isOpen();
}
