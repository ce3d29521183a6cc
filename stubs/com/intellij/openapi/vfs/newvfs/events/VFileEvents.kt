// Stand-in for the host platform: com.intellij.openapi.vfs.newvfs.events.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

/** A change of a file: the file, if it exists, and its path. */
abstract class VFileEvent(val requestor: Any?) {
  abstract val file: VirtualFile?
  abstract val path: String
}

/** A property of a file (its name, its writability) changed from one value to another. */
class VFilePropertyChangeEvent(requestor: Any?, override val file: VirtualFile, val propertyName: String, val oldValue: Any?, val newValue: Any?) :
  VFileEvent(requestor) {
  override val path: String get() = file.path
  val isRename: Boolean get() = propertyName == VirtualFile.PROP_NAME
}

class VFileContentChangeEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
  override val path: String get() = file.path
}

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor) {
  override val path: String get() = file.path
}

/** A file moved to a new parent; its path is the one it had. */
class VFileMoveEvent(requestor: Any?, override val file: VirtualFile, val newParent: VirtualFile) : VFileEvent(requestor) {
  override val path: String = file.path
}

/** A file is created under its parent; it exists once the event is done. */
class VFileCreateEvent(requestor: Any?, val parent: VirtualFile, val childName: String) : VFileEvent(requestor) {
  override val file: VirtualFile? get() = parent.children?.firstOrNull { it.name == childName }
  override val path: String get() = parent.path + "/" + childName
}

/** A file is copied under a new parent with a new name. */
class VFileCopyEvent(requestor: Any?, override val file: VirtualFile, val newParent: VirtualFile, val newChildName: String) : VFileEvent(requestor) {
  override val path: String get() = newParent.path + "/" + newChildName
  fun findCreatedFile(): VirtualFile? = newParent.children?.firstOrNull { it.name == newChildName }
}
