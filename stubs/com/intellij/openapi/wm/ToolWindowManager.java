// Stand-in for the host platform: com.intellij.openapi.wm.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** The tool windows of a project. */
public abstract class ToolWindowManager {
  public abstract ToolWindow getToolWindow(String id);

  public abstract String getActiveToolWindowId();

  public static ToolWindowManager getInstance(Project project) { return project.getService(ToolWindowManager.class); }
}
