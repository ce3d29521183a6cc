// Stand-in for the host platform: com.intellij.openapi.editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import javax.swing.JComponent;

public interface Editor extends com.intellij.openapi.util.UserDataHolder {
  Project getProject();

  CaretModel getCaretModel();

  JComponent getComponent();

  JComponent getContentComponent();

  Document getDocument();

  com.intellij.openapi.editor.markup.MarkupModel getMarkupModel();

  com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme();

  LogicalPosition xyToLogicalPosition(java.awt.Point point);

  int logicalPositionToOffset(LogicalPosition position);

  java.awt.Point offsetToXY(int offset);

  int getLineHeight();

  /** Whether the editor was released; the stand-in releases no editor. */
  default boolean isDisposed() { return false; }
}
