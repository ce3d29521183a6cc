// Stand-in for the host platform: com.intellij.openapi.vfs (file systems, their changes, file types).
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/** A file system, named by the protocol of its URLs. */
abstract class VirtualFileSystem {
  abstract val protocol: String
}

/** A file whose type is set by its file system, not by its name. */
interface VirtualFileWithAssignedFileType {
  fun getAssignedFileType(): FileType?
}

object VirtualFileManager {
  @JvmField val VFS_CHANGES: Topic<BulkFileListener> = Topic("VFS changes", BulkFileListener::class.java)

  @JvmStatic fun constructUrl(protocol: String, path: String): String = "$protocol://$path"
}

/** The files of this machine. */
object LocalFileSystem : VirtualFileSystem() {
  override val protocol: String get() = "file"

  @JvmStatic fun getInstance(): LocalFileSystem = this

  fun findFileByIoFile(file: java.io.File): VirtualFile? = if (file.exists()) LocalFile(file) else null
}

/** A file of this machine; files of the same path are equal. */
private class LocalFile(private val file: File) : VirtualFile() {
  override fun equals(other: Any?): Boolean = other is LocalFile && other.file == file
  override fun hashCode(): Int = file.hashCode()

  override fun getName(): String = file.name
  override fun getFileSystem(): VirtualFileSystem = LocalFileSystem
  override fun getPath(): String = file.path
  override fun getUrl(): String = file.toURI().toString()
  override fun contentsToByteArray(): ByteArray = file.readBytes()
  override fun getLength(): Long = file.length()
  override fun isWritable(): Boolean = file.canWrite()
  override fun isDirectory(): Boolean = file.isDirectory
  override fun isValid(): Boolean = file.exists()
  override fun getParent(): VirtualFile? = file.parentFile?.let(::LocalFile)
  override fun getChildren(): Array<VirtualFile> = file.listFiles().orEmpty().map<File, VirtualFile>(::LocalFile).toTypedArray()
  override fun getModificationStamp(): Long = file.lastModified()
  override fun getTimeStamp(): Long = file.lastModified()
  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {}
  override fun getInputStream(): InputStream = file.inputStream()
  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream = file.outputStream()
}
