/*
 * Turns binding changes between documents and one watched file into Unit signals sent to a
 * producer.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.channels.ProducerScope

class FileDocumentBindingChangesListener internal constructor(private val virtualFile: VirtualFile, private val producerScope: ProducerScope<Unit>) :
  FileDocumentBindingListener {
  override fun fileDocumentBindingChanged(document: Document, oldFile: VirtualFile?, file: VirtualFile?) {
    // Matching either the old or the new file catches both binding and unbinding of the watched
    // file.
    if (file == virtualFile || oldFile == virtualFile) {
      producerScope.trySend(Unit)
    }
  }
}
