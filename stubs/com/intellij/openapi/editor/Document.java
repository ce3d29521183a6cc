// Stand-in for the host platform: com.intellij.openapi.editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  String getText();

  String getText(TextRange range);

  CharSequence getCharsSequence();

  int getTextLength();

  long getModificationStamp();

  boolean isWritable();

  void setReadOnly(boolean readOnly);

  void setText(CharSequence text);

  void insertString(int offset, CharSequence text);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence text);

  void addDocumentListener(DocumentListener listener);

  void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

  void removeDocumentListener(DocumentListener listener);
}
