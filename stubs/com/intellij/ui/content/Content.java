// Stand-in for the host platform: com.intellij.ui.content.
package com.intellij.ui.content;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A tab of a tool window. */
public class Content {
  private JComponent component;
  private String displayName;
  private String tabName;
  private boolean closeable;
  private Icon icon;

  public Content(JComponent component, String displayName) {
    this.component = component;
    this.displayName = displayName;
    // This copy is made only once, so a later display name leaves the tab name unchanged, unlike
    // the platform, whose unset tab name follows the display name.
    this.tabName = displayName;
  }

  public JComponent getComponent() { return component; }
  public void setComponent(JComponent component) { this.component = component; }
  public String getDisplayName() { return displayName; }
  public void setDisplayName(String displayName) { this.displayName = displayName; }
  public String getTabName() { return tabName; }
  public void setTabName(String tabName) { this.tabName = tabName; }
  public boolean isCloseable() { return closeable; }
  public void setCloseable(boolean closeable) { this.closeable = closeable; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
}
