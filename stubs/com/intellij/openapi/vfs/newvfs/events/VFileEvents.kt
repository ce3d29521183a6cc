// Stand-in for the host platform: com.intellij.openapi.vfs.newvfs.events.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val requestor: Any?) {
  abstract val file: VirtualFile
}

/** A property of a file (its name, its writability) changed from one value to another. */
class VFilePropertyChangeEvent(requestor: Any?, override val file: VirtualFile, val propertyName: String, val oldValue: Any?, val newValue: Any?) :
  VFileEvent(requestor)
