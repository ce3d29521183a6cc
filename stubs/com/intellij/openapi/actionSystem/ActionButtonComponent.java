// Stand-in for the host platform: com.intellij.openapi.actionSystem.ActionButtonComponent.
package com.intellij.openapi.actionSystem;

/** A button of a toolbar, which is normal, hovered (popped) or pressed (pushed). */
public interface ActionButtonComponent {
  int NORMAL = 0;
  int POPPED = 1;
  int PUSHED = -1;

  int getPopState();
}
