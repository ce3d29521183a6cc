// Stand-in for the host platform: com.intellij.openapi.options.newEditor.ConfigurableProjectProvider.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.project.Project;

/** A page that belongs to a project. */
public interface ConfigurableProjectProvider {
  Project getProject();
}
