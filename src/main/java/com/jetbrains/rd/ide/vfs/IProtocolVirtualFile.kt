package com.jetbrains.rd.ide.vfs

import com.jetbrains.rd.ide.model.RdFileId

/** A file that the backend serves, known by its id. */
interface IProtocolVirtualFile {
  val fileId: RdFileId
}
