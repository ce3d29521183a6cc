// Stand-in for the host platform: com.intellij.openapi.vfs (file systems, their changes, file types).
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.messages.Topic

/** A file system, named by the protocol of its URLs. */
abstract class VirtualFileSystem {
  abstract val protocol: String
}

/** A file whose type is set by its file system, not by its name. */
interface VirtualFileWithAssignedFileType {
  fun getAssignedFileType(): FileType?
}

/** Hears the changes of files, before and after they are made. */
interface BulkFileListener {
  fun before(events: List<VFileEvent>) {}
  fun after(events: List<VFileEvent>) {}
}

object VirtualFileManager {
  @JvmField val VFS_CHANGES: Topic<BulkFileListener> = Topic("VFS changes", BulkFileListener::class.java)

  @JvmStatic fun constructUrl(protocol: String, path: String): String = "$protocol://$path"
}
