package com.jetbrains.rdserver.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.document.BackendDocumentHostListener
import kotlinx.coroutines.channels.ProducerScope

// creates the document host listener that reports changes of the given file into this producer
internal fun ProducerScope<Unit>.documentSyncStateChanges(virtualFile: VirtualFile) : BackendDocumentHostListener {
  return DocumentSyncStateChangesListener(virtualFile, this)
}
