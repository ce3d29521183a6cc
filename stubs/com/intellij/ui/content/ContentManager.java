// Stand-in for the host platform: com.intellij.ui.content.
package com.intellij.ui.content;

import javax.swing.JComponent;

/** The tabs of a tool window. */
public interface ContentManager {
  void addContent(Content content);

  boolean removeContent(Content content, boolean dispose);

  void setSelectedContent(Content content, boolean requestFocus);

  Content getSelectedContent();

  Content[] getContents();

  void addContentManagerListener(ContentManagerListener listener);

  JComponent getComponent();
}
