// Stand-in for the host platform: com.intellij.openapi.fileChooser.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import javax.swing.JFileChooser

/** What a file chooser offers. */
class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean) {
  var isShowFileSystemRoots: Boolean = true
  var title: String? = null
  var isHideIgnored: Boolean = true
}

object FileChooserDescriptorFactory {
  @JvmStatic fun createSingleFileDescriptor(): FileChooserDescriptor = FileChooserDescriptor(chooseFiles = true, chooseFolders = false)
}

/** Picks a local file with Swing's file chooser; without a display there is nothing to pick. */
object FileChooser {
  @JvmStatic fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?): VirtualFile? {
    if (java.awt.GraphicsEnvironment.isHeadless()) return null
    val chooser = JFileChooser().apply { dialogTitle = descriptor.title }
    return if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) LocalFile(chooser.selectedFile) else null
  }

  private object LocalFileSystem : VirtualFileSystem() {
    override val protocol: String get() = "file"
  }

  private class LocalFile(private val file: File) : VirtualFile() {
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
}
