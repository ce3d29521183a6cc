// Stand-in for the host platform: com.intellij.openapi.editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import javax.swing.JComponent;

public interface Editor {
  Project getProject();

  CaretModel getCaretModel();

  JComponent getComponent();

  JComponent getContentComponent();
}
