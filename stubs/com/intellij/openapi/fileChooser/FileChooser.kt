// Stand-in for the host platform: com.intellij.openapi.fileChooser.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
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
    return if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) com.intellij.openapi.vfs.LocalFileSystem.findFileByIoFile(chooser.selectedFile) else null
  }
}
