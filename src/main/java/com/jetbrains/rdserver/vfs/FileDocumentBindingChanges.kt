package com.jetbrains.rdserver.vfs

import com.intellij.openapi.fileEditor.impl.FileDocumentBindingListener
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.channels.ProducerScope

/**
 * Subscribe to Document <-> VirtualFile bind/unbind events.
 */
internal fun ProducerScope<Unit>.fileDocumentBindingChanges(virtualFile: VirtualFile): FileDocumentBindingListener {
  // send the initial event
  trySend(Unit)
  return FileDocumentBindingChangesListener(virtualFile, this)
}
