// Stand-in for the host platform: com.intellij.openapi.vfs.newvfs.BulkFileListener.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

/** Hears the changes of files, before and after they are made. */
interface BulkFileListener {
  fun before(events: List<VFileEvent>) {}
  fun after(events: List<VFileEvent>) {}
}
