package com.jetbrains.thinclient.fs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFileSystem
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.thinClientVfsModel
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream
import java.io.InputStream

/** The backend's files as the client sees them; their content comes from the backend over [hostProtocol]. */
internal class ThinClientVirtualFileSystem(private val hostProtocol: IProtocol) : VirtualFileSystem() {
  override val protocol: String get() = PROTOCOL

  private val files = java.util.concurrent.ConcurrentHashMap<RdFileId, ThinClientVirtualFile>()

  /** The file of the backend with that id; its properties arrive later. */
  fun findFile(fileId: RdFileId): ThinClientVirtualFile = files.getOrPut(fileId) { ThinClientVirtualFile(this, fileId) }

  fun getInputStream(fileId: RdFileId): InputStream =
    ByteArrayInputStream(runBlocking { hostProtocol.thinClientVfsModel.fileContent.startSuspending(fileId) })

  companion object {
    const val PROTOCOL: String = "thinclient"
  }
}

/** The type of a backend file whose type the client does not know. */
internal object ThinClientFileType : FileType {
  override val name: String get() = "ThinClientFile"
  override val description: String get() = "Backend file"
  override val isBinary: Boolean get() = false
}
