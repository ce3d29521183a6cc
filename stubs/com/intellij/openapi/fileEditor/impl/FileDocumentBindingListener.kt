// Stand-in for the host platform: com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

/** Hears a document get bound to a file, or unbound from one. */
interface FileDocumentBindingListener {
  fun fileDocumentBindingChanged(document: Document, oldFile: VirtualFile?, file: VirtualFile?)
}
