// Stand-in for the host platform: com.intellij.diff.editor (the virtual files that diffs open as, and their editor).
package com.intellij.diff.editor

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.requests.DiffRequestProducer
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import java.io.InputStream
import java.io.OutputStream

/** A diff opened as a file: it has no content of its own. */
abstract class DiffViewerVirtualFile(private val name: String) : VirtualFile() {
  override fun getName(): String = name
  override fun getFileSystem(): VirtualFileSystem = DiffFileSystem
  override fun getPath(): String = name
  override fun getUrl(): String = "diff://$name"
  override fun contentsToByteArray(): ByteArray = ByteArray(0)
  override fun getLength(): Long = 0
  override fun isWritable(): Boolean = false
  override fun isDirectory(): Boolean = false
  override fun isValid(): Boolean = true
  override fun getParent(): VirtualFile? = null
  override fun getChildren(): Array<VirtualFile> = emptyArray()
  override fun getModificationStamp(): Long = 0
  override fun getTimeStamp(): Long = 0
  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {}
  override fun getInputStream(): InputStream = InputStream.nullInputStream()
  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream = throw java.io.IOException("a diff is read-only")

  private object DiffFileSystem : VirtualFileSystem() {
    override val protocol: String get() = "diff"
  }
}

class SimpleDiffVirtualFile(val request: DiffRequest) : DiffViewerVirtualFile(request.title ?: "Diff")

class ChainDiffVirtualFile(val chain: DiffRequestChain, name: String) : DiffViewerVirtualFile(name)

/** A diff file that makes its requests' producers on demand. */
interface DiffVirtualFileWithProducers {
  fun collectDiffProducers(selectedOnly: Boolean): List<DiffRequestProducer>?
}

/** Shows a diff in an editor tab. */
class DiffEditorViewerFileEditor(val editorViewer: Any) : FileEditor
